/*
 * Holds one project as parsed by fastjson, with a mix of counters, int flags, long times and Date
 * upload times. Identity rests only on projectId: equals and hashCode both use it, and it starts
 * as "0" so an object without an id still hashes. The videos list is never filled from JSON,
 * because the "videos" key is bound to setVideosParser; callers set it through setVideos. The
 * owner's portrait Resource is built lazily from userPotrait.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.renrelor.model.Resource;

import java.util.ArrayList;
import java.util.Date;

/**
 * <b>剧组模型类</b><br/>
 * <p>
 * 对应服务端剧组对象的java版model。
 * </p>
 */
public class Project extends BaseSeaMonsterModel {
	private int category;
	private long continueTime;
	/**
	 * Starts as "0", so two projects whose JSON lacks "projectid" compare equal. Setting it to
	 * null makes hashCode throw NullPointerException, and equals throw when called on that object.
	 */
	private String projectId = "0";
	private String projectName;
	private String typeId;
	private String userId;
	private String userName;
	private String userPotrait;
	private int status;
	private int continueCount;
	private long createTime;
	private long endTime;// 剧组结束时间
	private int currentDay;
	private int durationDay;
	private String projectInfo;
	private int isPerfect;
	private int isConcerned;
	private int praiseCounter;
	private int shareCounter;
	private int heatCounter;
	/**
	 * These are Date values set by fastjson from "firstuploadtime" and "lastuploadtime", whereas
	 * createTime and endTime are plain longs.
	 */
	private Date firstUploadTime;
	private Date lastUploadTime;
	private int isUploaded;
	/**
	 * Defaults to 1 when the JSON has no "ispublic" key; the other int flags default to 0.
	 */
	private int isPublic = 1;
	/**
	 * Null until setVideos is called; getVideos returns the same list object, not a copy.
	 */
	private ArrayList<Video> videos;
	private Resource userPotraitRes;

	@Override
	public boolean equals(Object o) {
		// Equality depends only on projectId; other fields are ignored. Do not change
		// projectId while the object is in a HashSet or a HashMap key.
		return o instanceof Project && projectId.equals(((Project) o).projectId);
	}

	public int getCategory() {
		return category;
	}

	public int getContinueCount() {
		return continueCount;
	}

	public long getContinueTime() {
		return continueTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getCurrentDay() {
		return currentDay;
	}

	public int getDurationDay() {
		return durationDay;
	}

	public long getEndTime() {
		return endTime;
	}

	public Date getFirstUploadTime() {
		return firstUploadTime;
	}

	public int getHeatCounter() {
		return heatCounter;
	}

	public int getIsConcerned() {
		return isConcerned;
	}

	public int getIsPublic() {
		return isPublic;
	}

	public int getIsUploaded() {
		return isUploaded;
	}

	public Date getLastUploadTime() {
		return lastUploadTime;
	}

	public int getPerfect() {
		return isPerfect;
	}

	public int getPraiseCounter() {
		return praiseCounter;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getProjectInfo() {
		return projectInfo;
	}

	public String getProjectName() {
		return projectName;
	}

	public int getShareCounter() {
		return shareCounter;
	}

	public int getStatus() {
		return status;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPotrait() {
		return userPotrait;
	}

	/**
	 * Created on the first call with the type byte 0 and cached. It is not rebuilt if
	 * setUserPotrait later changes the name, and it stays null while userPotrait is null.
	 */
	public Resource getUserPotraitRes() {
		if (userPotraitRes == null && userPotrait != null) {
			userPotraitRes = new Resource(userPotrait, (byte) 0);
		}
		return userPotraitRes;
	}

	public ArrayList<Video> getVideos() {
		return videos;
	}

	/**
	 * Matches equals, so projects with the same id land in the same HashMap bucket and collapse to
	 * one entry in a HashSet.
	 */
	@Override
	public int hashCode() {
		return projectId.hashCode();
	}

	@JSONField(name = "category")
	public void setCategory(int category) {
		this.category = category;
	}

	@JSONField(name = "continuecount")
	public void setContinueCount(int continueCount) {
		this.continueCount = continueCount;
	}

	@JSONField(name = "continuetime")
	public void setContinueTime(long continueTime) {
		this.continueTime = continueTime;
	}

	@JSONField(name = "createtime")
	public void setCreateTime(long createTime) {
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

	@JSONField(name = "endtime")
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	@JSONField(name = "firstuploadtime")
	public void setFirstUploadTime(Date firstUploadTime) {
		this.firstUploadTime = firstUploadTime;
	}

	@JSONField(name = "heatcounter")
	public void setHeatCounter(int heatCounter) {
		this.heatCounter = heatCounter;
	}

	@JSONField(name = "isconcerned")
	public void setIsConcerned(int isConcerned) {
		this.isConcerned = isConcerned;
	}

	@JSONField(name = "ispublic")
	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}

	@JSONField(name = "isuploaded")
	public void setIsUploaded(int isUploaded) {
		this.isUploaded = isUploaded;
	}

	@JSONField(name = "lastuploadtime")
	public void setLastUploadTime(Date lastUploadTime) {
		this.lastUploadTime = lastUploadTime;
	}

	/**
	 * Reads the key "isperfect"; the getter and setter drop the "is" prefix that the field and key
	 * use.
	 */
	@JSONField(name = "isperfect")
	public void setPerfect(int isPerfect) {
		this.isPerfect = isPerfect;
	}

	@JSONField(name = "praisecounter")
	public void setPraiseCounter(int praiseCounter) {
		this.praiseCounter = praiseCounter;
	}

	@JSONField(name = "projectid")
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	@JSONField(name = "projectinfo")
	public void setProjectInfo(String projectInfo) {
		this.projectInfo = projectInfo;
	}

	@JSONField(name = "projectname")
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	@JSONField(name = "sharecounter")
	public void setShareCounter(int shareCounter) {
		this.shareCounter = shareCounter;
	}

	@JSONField(name = "status")
	public void setStatus(int status) {
		this.status = status;
	}

	@JSONField(name = "typeid")
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	@JSONField(name = "userid")
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@JSONField(name = "username")
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Reads the key "portrait" into userPotrait.
	 */
	@JSONField(name = "portrait")
	public void setUserPotrait(String userPotrait) {
		this.userPotrait = userPotrait;
	}

	/**
	 * Not annotated, so JSON parsing leaves videos untouched.
	 */
	public void setVideos(ArrayList<Video> videos) {
		this.videos = videos;
	}

	/**
	 * 接收服务端返回的videos字段并忽略其内容
	 * 
	 * @param str
	 */
	@JSONField(name = "videos")
	public void setVideosParser(String str) {
	}
}
