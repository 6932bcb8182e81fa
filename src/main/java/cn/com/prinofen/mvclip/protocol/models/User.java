/*
 * Holds a user profile parsed from server JSON and identifies users by userId alone. equals and
 * hashCode both use only userId, so two instances with the same id are interchangeable in sets and
 * maps whatever their counters or names. getPortraitRes turns the portrait string into a Resource
 * on first use and caches it. fansCounter and ismedal each have two getters and two setters that
 * share one field.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.renrelor.model.Resource;

public class User extends BaseSeaMonsterModel {

	private int councernCounter;
	private long createtime;
	private int fansCounter;
	private String feinno_id;
	private int isConcerned;

	private int ismedal;

	private long lastloginttime;
	private String mobileNo;
	private String portrait;
	private Resource portraitRes;
	private int runpronum;
	private int sid;
	private int status;
	private String token;
	/**
	 * Starts as an empty string so equals and hashCode work on a fresh object; both call methods
	 * on it directly, so it must not be set to null.
	 */
	private String userId = "";
	private String userInfo;
	private String userName;

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof User)) {
			return false;
		}
		// Example: two users with userid 42 but different usernames compare equal; a non-User
		// argument, null included, gives false.
		return userId.equals(((User) obj).userId);
	}

	public int getCouncernCounter() {
		return this.councernCounter;
	}

	public long getCreatetime() {
		return this.createtime;
	}

	public int getFansCounter() {
		return this.fansCounter;
	}

	public int getFanscounter() {
		return this.fansCounter;
	}

	public String getFeinno_id() {
		return this.feinno_id;
	}

	public int getIsConcerned() {
		return this.isConcerned;
	}

	public int getIsmedal() {
		return ismedal;
	}

	public long getLastloginttime() {
		return this.lastloginttime;
	}

	public int getMedal() {
		return this.ismedal;
	}

	public String getMobileNo() {
		return this.mobileNo;
	}

	public String getPortrait() {
		return this.portrait;
	}

	public Resource getPortraitRes() {
		// Built once from portrait and then kept, so a later setPortrait does not change the
		// returned Resource unless setPortraitRes replaces it; while portrait is null this returns
		// null and tries again on the next call.
		if (portraitRes == null) {
			if (portrait != null) {
				portraitRes = new Resource(portrait, (byte) 1);
			}
		}
		return portraitRes;
	}

	public int getRunpronum() {
		return this.runpronum;
	}

	public int getSid() {
		return this.sid;
	}

	public int getStatus() {
		return this.status;
	}

	public String getToken() {
		return this.token;
	}

	public String getUserId() {
		return this.userId;
	}

	public String getUserInfo() {
		return this.userInfo;
	}

	public String getUserName() {
		return this.userName;
	}

	@Override
	public int hashCode() {
		return userId.hashCode();
	}

	@JSONField(name = "councerncounter")
	public void setCouncernCounter(int councernCounter) {
		this.councernCounter = councernCounter;
	}

	@JSONField(name = "createtime")
	public void setCreatetime(long createTime) {
		this.createtime = createTime;
	}

	public void setFansCounter(int fansCounter) {
		this.fansCounter = fansCounter;
	}

	/**
	 * Bound to the fanscounter key; setFansCounter writes the same field without a JSON name.
	 */
	@JSONField(name = "fanscounter")
	public void setFanscounter(int fansCounter) {
		this.fansCounter = fansCounter;
	}

	@JSONField(name = "fetionid")
	public void setFeinno_id(String feinno_id) {
		this.feinno_id = feinno_id;
	}

	@JSONField(name = "isconcerned")
	public void setIsConcerned(int isConcerned) {
		this.isConcerned = isConcerned;
	}

	public void setIsmedal(int ismedal) {
		this.ismedal = ismedal;
	}

	@JSONField(name = "lastloginttime")
	public void setLastloginttime(long lastLoginTTime) {
		this.lastloginttime = lastLoginTTime;
	}

	/**
	 * This setter, not setIsmedal, is the one bound to the ismedal key; getIsmedal and getMedal
	 * both return the stored value.
	 */
	@JSONField(name = "ismedal")
	public void setMedal(int medal) {
		this.ismedal = medal;
	}

	@JSONField(name = "mobileNo")
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	@JSONField(name = "portrait")
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public void setPortraitRes(Resource portraitRes) {
		this.portraitRes = portraitRes;
	}

	@JSONField(name = "runpronum")
	public void setRunpronum(int runpronum) {
		this.runpronum = runpronum;
	}

	@JSONField(name = "sid")
	public void setSid(int sid) {
		this.sid = sid;
	}

	@JSONField(name = "status")
	public void setStatus(int status) {
		this.status = status;
	}

	@JSONField(name = "token")
	public void setToken(String token) {
		this.token = token;
	}

	@JSONField(name = "userid")
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@JSONField(name = "userinfo")
	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	@JSONField(name = "username")
	public void setUserName(String userName) {
		this.userName = userName;
	}

}
