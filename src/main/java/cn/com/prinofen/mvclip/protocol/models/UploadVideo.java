/*
 * Holds the paths and identifier the server returns after a video file is posted. The setters bind
 * the snake_case JSON keys, while the unannotated getters have camel-case names such as
 * getThumbLPath, so serializing this object uses those derived names instead of the keys it was
 * read from.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * post视频文件后服务器返回信息
 */
public class UploadVideo extends BaseSeaMonsterModel {

	/**
	 * Large, medium and small thumbnail paths, each from its own key and null when that key is
	 * missing.
	 */
	private String thumb_l_path;
	private String thumb_m_path;
	private String thumb_s_path;
	private String type;
	private String UUID;
	private String video_path;

	public String getThumbLPath() {
		return this.thumb_l_path;
	}

	public String getThumbMPath() {
		return this.thumb_m_path;
	}

	public String getThumbSPath() {
		return this.thumb_s_path;
	}

	public String getType() {
		return this.type;
	}

	public String getUUID() {
		return this.UUID;
	}

	public String getVideoPath() {
		return this.video_path;
	}

	@JSONField(name = "thumb_l_path")
	public void setThumbLPath(String thumb_l_path) {
		this.thumb_l_path = thumb_l_path;
	}

	@JSONField(name = "thumb_m_path")
	public void setThumbMPath(String thumb_m_path) {
		this.thumb_m_path = thumb_m_path;
	}

	@JSONField(name = "thumb_s_path")
	public void setThumbSPath(String thumb_s_path) {
		this.thumb_s_path = thumb_s_path;
	}

	@JSONField(name = "type")
	public void setType(String type) {
		this.type = type;
	}

	@JSONField(name = "UUID")
	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	@JSONField(name = "video_path")
	public void setVideoPath(String video_path) {
		this.video_path = video_path;
	}
}
