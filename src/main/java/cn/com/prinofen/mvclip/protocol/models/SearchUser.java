/*
 * Holds one user entry from a search response, mapped to lowercase JSON keys through JSONField
 * names on its accessors. The counter keys end in counter while the fields and accessors say
 * Counts, so the JSON names must be taken from the annotations, not from the method names.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.annotation.JSONField;

public class SearchUser extends BaseSeaMonsterModel {

	/**
	 * Read from the fanscounter key; stays 0 if that key is absent.
	 */
	private int fansCounts;
	private String portrait;
	private int projectCounts;
	private int userId;
	private String userInfo;
	private String userName;
	/**
	 * Its setter has no JSONField name, so fastjson binds it by the property name videocounter,
	 * which matches the key on the annotated getter.
	 */
	private int videocounter;

	@JSONField(name = "fanscounter")
	public int getFansCounts() {
		return this.fansCounts;
	}

	@JSONField(name = "portrait")
	public String getPortrait() {
		return this.portrait;
	}

	@JSONField(name = "projectcounter")
	public int getProjectCounts() {
		return this.projectCounts;
	}

	@JSONField(name = "userid")
	public int getUserId() {
		return this.userId;
	}

	@JSONField(name = "userinfo")
	public String getUserInfo() {
		return this.userInfo;
	}

	@JSONField(name = "username")
	public String getUserName() {
		return this.userName;
	}

	@JSONField(name = "videocounter")
	public int getVideocounter() {
		return this.videocounter;
	}

	@JSONField(name = "fanscounter")
	public void setFansCounts(int fansCounts) {
		this.fansCounts = fansCounts;
	}

	@JSONField(name = "portrait")
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	@JSONField(name = "projectcounter")
	public void setProjectCounts(int projectCounts) {
		this.projectCounts = projectCounts;
	}

	@JSONField(name = "userid")
	public void setUserId(int userId) {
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

	public void setVideocounter(int videocounter) {
		this.videocounter = videocounter;
	}

}
