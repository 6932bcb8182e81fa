/*
 * Carries the result of a file upload: a data URI, two thumbnail URIs and a UUID. fastjson fills
 * these through the annotated setters, on top of what BaseSeaMonsterModel holds.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.annotation.JSONField;

public class FileUploadModel extends BaseSeaMonsterModel {
	private String thumburi_m;
	private String thumburi_s;
	private String uuid;
	private String dataUri;

	public String getDataUri() {
		return dataUri;
	}

	public String getThumburi_m() {
		return thumburi_m;
	}

	public String getThumburi_s() {
		return thumburi_s;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * The JSON key is the all-lower-case "datauri", unlike the field name.
	 */
	@JSONField(name = "datauri")
	public void setDataUri(String dataUri) {
		this.dataUri = dataUri;
	}

	@JSONField(name = "thumburi_m")
	public void setThumburi_m(String thumburi_m) {
		this.thumburi_m = thumburi_m;
	}

	@JSONField(name = "thumburi_s")
	public void setThumburi_s(String thumburi_s) {
		this.thumburi_s = thumburi_s;
	}

	/**
	 * The JSON key is the upper-case "UUID", while the field and getter use "uuid".
	 */
	@JSONField(name = "UUID")
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
