// Stand-in for the Prinofen open API's request result (the Prinofen SDK is not available here).
package cn.com.prinofen.openapi.gamecenter.net;

public class RequestResult {
	private final int statusCode;
	private final String message;

	public RequestResult(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}
}
