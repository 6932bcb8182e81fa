/*
 * Keeps the signed-in user's profile in SharedPreferences as a single delimited string, stored
 * under the key TAG that getIRIdentity returns. save writes the fields in a fixed order and load
 * splits the string back by position, so the two methods must agree on that order. The portrait
 * Resource is built lazily from potrait and then cached.
 */
package cn.com.prinofen.mvclip.protocol.models;

import android.content.SharedPreferences;

import com.renrelor.error.ServerException;
import com.renrelor.model.PrefsModel;
import com.renrelor.model.Resource;

import java.util.Arrays;

public class LocalUserInfo extends PrefsModel {
	private static final String TAG = "LocalUserInfo";
	private String mobile;
	private String partyId;// 飞信号
	private String token;// 用户token
	private String userId;// 用户ID
	private String name;// 用户昵称
	private String potrait;// 用户头像名字
	private boolean isRealPotrait;
	private String info;// 用户信息
	private int concernCount, fansCount;
	private String sId;// keyid
	private Resource potraitRes;

	public LocalUserInfo() {
	}

	public LocalUserInfo(String partyId, String userId) {
		this.partyId = partyId;
		this.userId = userId;
	}

	public int getConcernCount() {
		return concernCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	@Override
	public String getIRIdentity() {
		return TAG;
	}

	public String getInfo() {
		return info;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getPartyId() {
		return partyId;
	}

	/**
	 * Built on the first call with the type byte 1 and cached. Later setPotrait calls do not
	 * rebuild it, and it stays null while potrait is null.
	 */
	public Resource getPortraitRes() {
		if (potraitRes == null && potrait != null) {
			potraitRes = new Resource(potrait, (byte) 1);
		}
		return potraitRes;
	}

	public String getPotrait() {
		return potrait;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public String getsId() {
		return sId;
	}

	public boolean isRealPotrait() {
		return isRealPotrait;
	}

	/**
	 * The last piece after splitting is dropped, so the stored string must hold one piece more
	 * than the fields read. Indexes 0 to 6 must exist, or an ArrayIndexOutOfBoundsException is
	 * thrown. Indexes 7 to 10 are read only when present. For example, eleven fields plus the
	 * extra piece give twelve pieces, eleven after the drop, which restores mobile; a shorter
	 * string leaves the later fields unchanged. Counts that are not numbers throw
	 * NumberFormatException.
	 */
	@Override
	public void load(SharedPreferences sp) {
		String res = sp.getString(getIRIdentity(), null);
		if (res != null) {
			String[] strs = res.split("@xDragonJx@");
			if (strs.length > 0) {
				strs = Arrays.copyOf(strs, strs.length - 1);
			}
			partyId = strs[0];
			token = strs[1];
			userId = strs[2];
			name = strs[3];
			potrait = strs[4];
			info = strs[5];
			// Any text other than "true", ignoring case, gives false.
			isRealPotrait = Boolean.valueOf(strs[6]);
			if (strs.length > 7) {
				concernCount = Integer.valueOf(strs[7]);
			}
			if (strs.length > 8) {
				fansCount = Integer.valueOf(strs[8]);
			}
			if (strs.length > 9) {
				sId = strs[9];
			}
			if (strs.length > 10) {
				mobile = strs[10];
			}
		}
	}

	/**
	 * The argument order fixes the index load reads each field from, from partyId at 0 through
	 * mobile at 10.
	 */
	@Override
	public void save(SharedPreferences sp) throws ServerException {
		SharedPreferences.Editor e = sp.edit();
		e.putString(
				getIRIdentity(),
				getSerialData(partyId, token, userId, name, potrait, info, String.valueOf(isRealPotrait), concernCount + "", fansCount + "", sId, mobile));
		e.commit();
	}

	public void setConcernCount(int concernCount) {
		this.concernCount = concernCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPotrait(String potrait) {
		this.potrait = potrait;
	}

	public void setRealPotrait(boolean isRealPotrait) {
		this.isRealPotrait = isRealPotrait;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}
}
