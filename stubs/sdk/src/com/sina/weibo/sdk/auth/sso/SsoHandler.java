// Stand-in for the Weibo SDK's sign-in handler (the Weibo SDK is not available here).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Every sign-in succeeds as the stand-in's test user.
 */
public class SsoHandler {
	/** The fixed user that every stand-in Weibo sign-in returns. */
	public static final String TEST_UID = "1000000001";
	public static final String TEST_TOKEN = "stand-in-weibo-token";

	private final Activity activity;
	private final WeiboAuth weiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
		this.weiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", TEST_UID);
		values.putString("access_token", TEST_TOKEN);
		values.putString("refresh_token", "stand-in-weibo-refresh");
		values.putString("expires_in", "157679999");
		listener.onComplete(values);
	}

	/** The stand-in answers inside authorize, so no activity result is pending. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
