/*
 * Holds one message record parsed by fastjson. Unlike most models here, the getters and setters of
 * most fields carry the same JSON key. Short keys such as mid, midtype, userportrait and urlthumb
 * therefore sit on both accessors of the longer-named fields.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class Message extends BaseSeaMonsterModel {
	/**
	 * Each int field stays 0 when its key is absent from the JSON.
	 */
	private int messageId;
	private int messageType;
	private int userId;
	private String portait;
	private String userName;
	private int concernedId;
	private int videoId;
	private int praiseduid;
	private String thumbUrl;
	private Date createTime;
	private int status;
	private String content;

	/**
	 * The key "concerneduid" maps to the field concernedId.
	 */
	@JSONField(name = "concerneduid")
	public int getConcernedId() {
		return concernedId;
	}

	/**
	 * Unannotated, unlike its setter, which reads the key "content".
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Unannotated. The setter takes a Date, so fastjson converts the "createtime" value before it
	 * arrives.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	@JSONField(name = "mid")
	public int getMessageId() {
		return messageId;
	}

	@JSONField(name = "midtype")
	public int getMessageType() {
		return messageType;
	}

	/**
	 * The field and getter are spelled "portait", while the JSON key is "userportrait".
	 */
	@JSONField(name = "userportrait")
	public String getPortait() {
		return portait;
	}

	@JSONField(name = "praiseduid")
	public int getPraiseduid() {
		return praiseduid;
	}

	@JSONField(name = "status")
	public int getStatus() {
		return status;
	}

	@JSONField(name = "urlthumb")
	public String getThumbUrl() {
		return thumbUrl;
	}

	/**
	 * Here userId is an int, whereas Project stores its userid as a String.
	 */
	@JSONField(name = "userid")
	public int getUserId() {
		return userId;
	}

	@JSONField(name = "username")
	public String getUserName() {
		return userName;
	}

	@JSONField(name = "videoid")
	public int getVideoId() {
		return videoId;
	}

	@JSONField(name = "concerneduid")
	public void setConcernedId(int concernedId) {
		this.concernedId = concernedId;
	}

	@JSONField(name = "content")
	public void setContent(String content) {
		this.content = content;
	}

	@JSONField(name = "createtime")
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@JSONField(name = "mid")
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	@JSONField(name = "midtype")
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	@JSONField(name = "userportrait")
	public void setPortait(String portait) {
		this.portait = portait;
	}

	@JSONField(name = "praiseduid")
	public void setPraiseduid(int praiseduid) {
		this.praiseduid = praiseduid;
	}

	@JSONField(name = "status")
	public void setStatus(int status) {
		this.status = status;
	}

	@JSONField(name = "urlthumb")
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	@JSONField(name = "userid")
	public void setUserId(int userId) {
		this.userId = userId;
	}

	@JSONField(name = "username")
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@JSONField(name = "videoid")
	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

}
