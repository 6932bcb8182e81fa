/*
 * Response model for one record linking two int user ids, with a status and a time. Annotations on
 * both getters and setters bind it to the JSON keys concernid, concerntime, concerneduid, status
 * and userid.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.annotation.JSONField;

import java.sql.Date;

public class ConcerModel extends BaseSeaMonsterModel {
	private int concernId;
	/**
	 * Typed as java.sql.Date rather than java.util.Date, so the concerntime value has to be
	 * converted into that class when it is parsed.
	 */
	private Date concernTime;
	private int concernedUid;
	private int status;
	private int userId;

	public ConcerModel() {
		super();
	}

	@JSONField(name = "concernid")
	public int getConcernId() {
		return concernId;
	}

	@JSONField(name = "concerntime")
	public Date getConcernTime() {
		return concernTime;
	}

	@JSONField(name = "concerneduid")
	public int getConcernedUid() {
		return concernedUid;
	}

	@JSONField(name = "status")
	public int getStatus() {
		return status;
	}

	@JSONField(name = "userid")
	public int getUserId() {
		return userId;
	}

	@JSONField(name = "concernid")
	public void setConcernId(int v) {
		concernId = v;
	}

	@JSONField(name = "concerntime")
	public void setConcernTime(Date v) {
		concernTime = v;
	}

	@JSONField(name = "concerneduid")
	public void setConcernedUid(int v) {
		concernedUid = v;
	}

	@JSONField(name = "status")
	public void setStatus(int v) {
		status = v;
	}

	@JSONField(name = "userid")
	public void setUserId(int v) {
		userId = v;
	}
}
