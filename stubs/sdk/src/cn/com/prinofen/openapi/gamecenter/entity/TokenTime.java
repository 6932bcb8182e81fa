// Stand-in for the Prinofen open API's token (the Prinofen SDK is not available here).
package cn.com.prinofen.openapi.gamecenter.entity;

public class TokenTime {
	private final String token;

	public TokenTime(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
