/*
 * Response model for one user row, with JSON-bound getters and setters for portrait, status,
 * userid, userinfo and username. concernStatus has no JSON key and is set only by callers.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.annotation.JSONField;

public class ConcernListModel extends BaseSeaMonsterModel {
	/**
	 * The constants overlap: CONCERN_INIT and CONCERN_NOT are both 0, and CONCERN_ING and
	 * CONCERN_SINGLE are both 1, so a stored value can't tell either pair apart.
	 */
	public static final int CONCERN_BOTH = 2;
	public static final int CONCERN_ING = 1;
	public static final int CONCERN_INIT = 0;
	public static final int CONCERN_NOT = 0;
	public static final int CONCERN_SINGLE = 1;
	private int concernStatus;
	private String portrait;
	private int status;
	private int userId;
	private String userInfo;
	private String userName;

	{
		// Runs before the constructor body, so every new instance starts at CONCERN_INIT.
		concernStatus = CONCERN_INIT;
	}

	public ConcernListModel() {
		super();
	}

	public int getConcernStatus() {
		return concernStatus;
	}

	@JSONField(name = "portrait")
	public String getPortrait() {
		return portrait;
	}

	@JSONField(name = "status")
	public int getStatus() {
		return status;
	}

	@JSONField(name = "userid")
	public int getUserId() {
		return userId;
	}

	@JSONField(name = "userinfo")
	public String getUserInfo() {
		return userInfo;
	}

	@JSONField(name = "username")
	public String getUserName() {
		return userName;
	}

	/**
	 * Any int is accepted; the value is not checked against the constants above.
	 */
	public void setConcernStatus(int concernStatus) {
		this.concernStatus = concernStatus;
	}

	@JSONField(name = "portrait")
	public void setPortrait(String v) {
		portrait = v;
	}

	@JSONField(name = "status")
	public void setStatus(int v) {
		status = v;
	}

	@JSONField(name = "userid")
	public void setUserId(int v) {
		userId = v;
	}

	@JSONField(name = "userinfo")
	public void setUserInfo(String v) {
		userInfo = v;
	}

	@JSONField(name = "username")
	public void setUserName(String v) {
		userName = v;
	}

}
