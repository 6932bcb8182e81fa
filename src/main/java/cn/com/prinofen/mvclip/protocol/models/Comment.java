/*
 * Response model filled from JSON through its annotated setters, which map server keys such as
 * commentid, commenter_name, replyto and videoid onto its fields. equals and hashCode both depend
 * only on commentId, so a hash set or map keeps at most one instance per id.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.annotation.JSONField;

public class Comment extends BaseSeaMonsterModel {

	private String comment;
	private long commentId;

	private String commenterUserId;
	private String commenterUserName;
	private String commenterUserPortrait;
	/**
	 * publishTime holds the raw long from the publishtime key; no unit conversion happens here.
	 */
	private long publishTime;

	/**
	 * replyToUserId is an int, while commenterUserId is a String, so the two can't be compared
	 * without a conversion.
	 */
	private int replyToUserId;

	private String replyToUserName;
	private String videoId;

	public Comment() {
	}

	/**
	 * Equality rests on commentId alone.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof Comment) && (((Comment) obj).commentId == commentId);
	}

	public String getComment() {
		return comment;
	}

	public long getCommentId() {
		return commentId;
	}

	public String getCommenterUserId() {
		return commenterUserId;
	}

	public String getCommenterUserName() {
		return commenterUserName;
	}

	public String getCommenterUserPortrait() {
		return commenterUserPortrait;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public int getReplyToUserId() {
		return replyToUserId;
	}

	public String getReplyToUserName() {
		return replyToUserName;
	}

	public String getVideoId() {
		return videoId;
	}

	/**
	 * Truncates the long id to an int, so for example ids 1 and 4294967297 share hash 1 but stay
	 * unequal, which keeps hashCode consistent with equals.
	 */
	@Override
	public int hashCode() {
		return (int) commentId;
	}

	@JSONField(name = "comment")
	public void setComment(String v) {
		comment = v;
	}

	@JSONField(name = "commentid")
	public void setCommentId(long v) {
		commentId = v;
	}

	@JSONField(name = "commenter")
	public void setCommenterUserId(String v) {
		commenterUserId = v;
	}

	@JSONField(name = "commenter_name")
	public void setCommenterUserName(String v) {
		commenterUserName = v;
	}

	@JSONField(name = "commenter_portrait")
	public void setCommenterUserPortrait(String v) {
		commenterUserPortrait = v;
	}

	@JSONField(name = "publishtime")
	public void setPublishTime(long v) {
		publishTime = v;
	}

	@JSONField(name = "replyto")
	public void setReplyToUserId(int v) {
		replyToUserId = v;
	}

	@JSONField(name = "replyto_name")
	public void setReplyToUserName(String v) {
		replyToUserName = v;
	}

	@JSONField(name = "videoid")
	public void setVideoId(String v) {
		videoId = v;
	}
}
