/*
 * Response model carrying a string c and a userId; only setC is annotated, binding the JSON key c,
 * while userId keeps its default property name.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.annotation.JSONField;

public class CKey extends BaseSeaMonsterModel {
	private String c;
	private String userId;

	public CKey() {
		super();
	}

	public String getC() {
		return c;
	}

	public String getUserId() {
		return userId;
	}

	@JSONField(name = "c")
	public void setC(String c) {
		this.c = c;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
