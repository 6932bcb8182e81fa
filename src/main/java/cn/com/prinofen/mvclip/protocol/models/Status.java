/*
 * Envelope for a raw response body: StreamModel parses the body into it and returns the bytes of
 * data only when resultCode is 200 and data is non-null, otherwise null.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.renrelor.model.ModelMarker;

public class Status implements ModelMarker {

	private String data;
	private String errorMsg;
	private int resultCode;

	public String getData() {
		return this.data;
	}

	public String getErrorMsg() {
		return this.errorMsg;
	}

	/**
	 * Defaults to 0 when the key is missing, which StreamModel handles like any other code that is
	 * not 200.
	 */
	public int getResultCode() {
		return this.resultCode;
	}

	@JSONField(name = "data")
	public void setData(String data) {
		this.data = data;
	}

	@JSONField(name = "errormsg")
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	@JSONField(name = "resultcode")
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
}
