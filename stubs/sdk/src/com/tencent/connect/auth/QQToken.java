// Stand-in for the QQ SDK's session token (the QQ SDK is not available here); it also holds the stand-in's test user.
package com.tencent.connect.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class QQToken {
	/** The fixed user that every stand-in QQ sign-in returns. */
	static final String TEST_OPENID = "0123456789ABCDEF0123456789ABCDEF";
	static final String TEST_TOKEN = "stand-in-qq-token";
	static final String TEST_EXPIRES_IN = "7776000";

	private final String appId;
	private String accessToken;
	private String openId;
	private long expiresAt;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresAt = accessToken == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}

	/** Signs the test user in on this token and returns the answer a QQ sign-in gives. */
	JSONObject signIn() {
		setAccessToken(TEST_TOKEN, TEST_EXPIRES_IN);
		setOpenId(TEST_OPENID);
		try {
			return new JSONObject().put("ret", 0).put("openid", openId).put("access_token", accessToken)
					.put("expires_in", TEST_EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
