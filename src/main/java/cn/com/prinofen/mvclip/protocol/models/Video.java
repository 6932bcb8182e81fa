/*
 * Holds one video record from server JSON and turns its thumbnail and playable video into cached
 * Resource objects on demand. equals and hashCode rest on videoId alone. Both getUrl_thumb and
 * getUrlThumbRes prefer url_thumb and fall back to url_thumb_l. The video Resource comes from the
 * application's video controller, and labelDetail arrives as a JSON string that its setter parses
 * into a VideoLabel.
 */
package cn.com.prinofen.mvclip.protocol.models;

import android.text.TextUtils;

import cn.com.prinofen.mvclip.common.AppContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.renrelor.model.Resource;

public class Video extends BaseSeaMonsterModel {

	private int commentCounter;
	private long createTime;
	private int currentDay;
	/**
	 * Starts empty so getDescription returns an empty string when the response has no description
	 * key.
	 */
	private String description = "";
	private int isConcerned;
	private int isPraised;
	private VideoLabel labelDetail;
	private int playTimes;
	private String portrait;
	private int praiseCounter;
	private String projectId;
	private String projectName;
	private long recordTime;
	private int shareCounter;
	private int status;
	private Resource urlThumb;
	private Resource urlVideo;
	private String url_thumb;
	private String url_thumb_l;
	private String url_video;
	private String userId;
	private String userName;
	private String videoId;
	private int video_length;

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof Video)) {
			return false;
		}
		// A video with a null videoId equals only itself, through the identity check above; two
		// distinct objects that both lack an id are unequal, and hashCode gives 0 for each.
		return videoId != null && videoId.equals(((Video) o).videoId);
	}

	public int getCommentCounter() {
		return this.commentCounter;
	}

	public long getCreateTime() {
		return this.createTime;
	}

	public int getCurrentDay() {
		return this.currentDay;
	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * getErrorMsg, getResultCode, setErrormsg and setResultCode only delegate to the superclass.
	 */
	@Override
	public String getErrorMsg() {
		return super.getErrorMsg();
	}

	public int getIsConcerned() {
		return isConcerned;
	}

	public int getIsPraised() {
		return isPraised;
	}

	public VideoLabel getLabelDetail() {
		return labelDetail;
	}

	public int getPlayTimes() {
		return this.playTimes;
	}

	public String getPortrait() {
		return this.portrait;
	}

	public int getPraiseCounter() {
		return this.praiseCounter;
	}

	public String getProjectId() {
		return this.projectId;
	}

	public String getProjectName() {
		return this.projectName;
	}

	@Override
	public int getResultCode() {
		return super.getResultCode();
	}

	public int getShareCounter() {
		return this.shareCounter;
	}

	public int getStatus() {
		return this.status;
	}

	public long getUploadTime() {
		return this.recordTime;
	}

	public Resource getUrlThumbRes() {
		// Chosen once and cached: with url_thumb null and url_thumb_l set, the large thumbnail is
		// wrapped, and later changes to either string do not replace the cached Resource. If both
		// are null this returns null and tries again on the next call.
		if (urlThumb == null) {
			if (url_thumb != null) {
				urlThumb = new Resource(url_thumb, (byte) 1);
			} else {
				if (url_thumb_l != null) {
					urlThumb = new Resource(url_thumb_l, (byte) 1);
				}
			}
		}
		return urlThumb;
	}

	public Resource getUrlVideoRes() {
		if (urlVideo == null) {
			if (url_video != null) {
				// The video controller builds the Resource from videoId and url_video; the result
				// is cached, and a null result means the lookup is repeated on the next call.
				urlVideo = AppContext.getInstance().getVideoController().getVideoResource(videoId, url_video);
			}
		}
		return urlVideo;
	}

	public String getUrl_thumb() {
		if (url_thumb != null) {
			return url_thumb;
		}
		if (url_thumb_l != null) {
			return url_thumb_l;
		}
		// Reached only when both strings are null, so this returns null.
		return url_thumb;
	}

	public String getUrl_video() {
		return this.url_video;
	}

	public String getUserId() {
		return this.userId;
	}

	public String getUserName() {
		return this.userName;
	}

	public String getVideoId() {
		return this.videoId;
	}

	public int getVideo_length() {
		return this.video_length;
	}

	@Override
	public int hashCode() {
		// Agrees with equals: every object without a videoId hashes to 0.
		return videoId == null ? 0 : videoId.hashCode();
	}

	@JSONField(name = "commentcounter")
	public void setCommentcounter(int commentCounter) {
		this.commentCounter = commentCounter;
	}

	@JSONField(name = "createtime")
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	@JSONField(name = "currentDay")
	public void setCurrentDay(int currentDay) {
		this.currentDay = currentDay;
	}

	@JSONField(name = "description")
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void setErrormsg(String errorMsg) {
		super.setErrormsg(errorMsg);
	}

	@JSONField(name = "isconcerned")
	public void setIsConcerned(int isConcerned) {
		this.isConcerned = isConcerned;
	}

	@JSONField(name = "ispraised")
	public void setIsPraised(int isPraised) {
		this.isPraised = isPraised;
	}

	@JSONField(name = "labelDetail")
	public void setLabelDetail(String labelDetail) {
		// The key carries a JSON string, not an object; a null or empty string leaves any earlier
		// label unchanged, and a parse failure is not caught here but propagates out of the
		// setter.
		if (!TextUtils.isEmpty(labelDetail)) {
			this.labelDetail = JSON.parseObject(labelDetail, VideoLabel.class);
		}
	}

	@JSONField(name = "playcounter")
	public void setPlayTimes(int playTimes) {
		this.playTimes = playTimes;
	}

	@JSONField(name = "portrait")
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	@JSONField(name = "praisecounter")
	public void setPraiseCounter(int praiseCounter) {
		this.praiseCounter = praiseCounter;
	}

	@JSONField(name = "projectid")
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * This setter has no JSONField name, so the binding relies on fastjson matching the property
	 * name projectName.
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	@Override
	public void setResultCode(int resultCode) {
		super.setResultCode(resultCode);
	}

	@JSONField(name = "sharecounter")
	public void setShareCounter(int shareCounter) {
		this.shareCounter = shareCounter;
	}

	@JSONField(name = "status")
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The value of the recordtime key is stored in recordTime and read back through getUploadTime.
	 */
	@JSONField(name = "recordtime")
	public void setUploadTime(long uploadTime) {
		this.recordTime = uploadTime;
	}

	@JSONField(name = "url_thumb")
	public void setUrl_thumb(String url_thumb) {
		this.url_thumb = url_thumb;
	}

	@JSONField(name = "url_thumb_l")
	public void setUrl_thumb_l(String url_thumb_l) {
		this.url_thumb_l = url_thumb_l;
	}

	@JSONField(name = "url_video")
	public void setUrl_video(String url_video) {
		this.url_video = url_video;
	}

	@JSONField(name = "userid")
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@JSONField(name = "username")
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@JSONField(name = "videoid")
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	/**
	 * Bound to the length key, not video_length.
	 */
	@JSONField(name = "length")
	public void setVideo_length(int video_length) {
		this.video_length = video_length;
	}

}
