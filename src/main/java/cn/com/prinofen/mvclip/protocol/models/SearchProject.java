/*
 * Holds one project entry from a search response, filled by fastjson from lowercase JSON keys and
 * read back through plain getters. Each property carries the same JSONField name on its getter and
 * on its setter, so parsing and serializing use the same keys; renaming the key on one side only
 * would make the two directions disagree.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.annotation.JSONField;

import java.sql.Date;

public class SearchProject extends BaseSeaMonsterModel {

	/**
	 * A java.sql.Date, unlike the createtime values of User and Video, which are kept as raw long
	 * numbers.
	 */
	private Date createTime;
	/**
	 * currentday, durationday and the other int fields stay 0 when the response leaves their keys
	 * out, since they are primitives.
	 */
	private int currentDay;
	private int durationDay;
	private int num;
	private int projectId;
	private String projectName;
	private String thumb;
	private int userId;
	private String userName;

	@JSONField(name = "createtime")
	public Date getCreateTime() {
		return this.createTime;
	}

	@JSONField(name = "currentday")
	public int getCurrentDay() {
		return this.currentDay;
	}

	@JSONField(name = "durationday")
	public int getDurationDay() {
		return this.durationDay;
	}

	@JSONField(name = "num")
	public int getNum() {
		return this.num;
	}

	@JSONField(name = "projectid")
	public int getProjectId() {
		return this.projectId;
	}

	@JSONField(name = "projectname")
	public String getProjectName() {
		return this.projectName;
	}

	@JSONField(name = "thumb")
	public String getThumb() {
		return this.thumb;
	}

	@JSONField(name = "userid")
	public int getUserId() {
		return this.userId;
	}

	@JSONField(name = "username")
	public String getUserName() {
		return this.userName;
	}

	@JSONField(name = "createtime")
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@JSONField(name = "currentday")
	public void setCurrentDay(int currentDay) {
		this.currentDay = currentDay;
	}

	@JSONField(name = "durationday")
	public void setDurationDay(int durationDay) {
		this.durationDay = durationDay;
	}

	@JSONField(name = "num")
	public void setNum(int num) {
		this.num = num;
	}

	@JSONField(name = "projectid")
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	@JSONField(name = "projectname")
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	@JSONField(name = "thumb")
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	@JSONField(name = "userid")
	public void setUserId(int userId) {
		this.userId = userId;
	}

	@JSONField(name = "username")
	public void setUserName(String userName) {
		this.userName = userName;
	}

}
