// Stand-in for the QQ SDK's user profile query (the QQ SDK is not available here).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in token gets the stand-in's test user.
 */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (!token.isSessionValid()) {
			listener.onError(new UiError(100030, "not signed in", null));
			return;
		}
		String portrait = "https://qq.stand-in.invalid/" + token.getOpenId() + "/100";
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ test user")
					.put("figureurl", portrait).put("figureurl_qq_2", portrait));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
