// Stand-in for the Prinofen open API's token with its expiry (the Prinofen SDK is not available here).
package cn.com.prinofen.openapi.gamecenter.entity;

public class TokenTime {
	private final String token;
	private final long expiresAt;

	public TokenTime(String token, long expiresAt) {
		this.token = token;
		this.expiresAt = expiresAt;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresAt() {
		return expiresAt;
	}
}
