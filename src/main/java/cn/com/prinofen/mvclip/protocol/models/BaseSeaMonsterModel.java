/*
 * Base for response models, holding the result code and error message that ListParser and
 * SingleParser copy from the response Status.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.renrelor.model.ModelMarker;

public class BaseSeaMonsterModel implements ModelMarker {

	private int resultCode;

	private String errorMsg;

	public String getErrorMsg() {
		return errorMsg;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setErrormsg(String msg) {
		errorMsg = msg;
	}

	public void setResultCode(int code) {
		resultCode = code;
	}
}
