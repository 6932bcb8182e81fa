package cn.com.prinofen.mvclip.protocol.models;

/**
 * Client-side failure report handed to observers: the server's status code and text, plus the
 * object the failed request was about (a video id, or the error itself). Unlike Status, which is
 * the JSON envelope with String data, it carries any object.
 */
public class FailStatusWrap {

	private int statusCode;
	private String statusInfo;
	private Object data;

	public Object getData() {
		return data;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}

	public String getStatusInfo() {
		return statusInfo;
	}
}
