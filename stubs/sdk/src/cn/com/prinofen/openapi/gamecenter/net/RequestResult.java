// Stand-in for the Prinofen open API's request result (the Prinofen SDK is not available here).
package cn.com.prinofen.openapi.gamecenter.net;

public class RequestResult {
	private final int statusCode;

	public RequestResult(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
