/*
 * Logs a user in or out through the Tencent connect SDK and loads the user's profile. toggleLogin
 * logs in with both the QQAuth and the Tencent instance, using one listener whose result saves the
 * token and then requests user info. When the session is already valid, it logs out instead. The
 * context must be an Activity for the login calls. qqAuth is static, so the instance from the last
 * constructed helper is used everywhere.
 */
package cn.com.prinofen.mvclip.logic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.prinofen.mvclip.beautify.BeautifyInitializer;

public final class QQLoginHelper {

	/**
	 * Base listener: onComplete casts the response to JSONObject and passes it to onResult, which
	 * only logs unless overridden; cancel and error are ignored.
	 */
	class JsonListener implements IUiListener {

		protected void onResult(JSONObject values) {
			Log.d("YOUR_QQ_APP_ID", "values received");
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			onResult((JSONObject) response);
		}

		@Override
		public void onError(UiError error) {
		}
	}

	public interface LoginCallback {

	}

	private Context context;
	private final String appId = "YOUR_QQ_APP_ID";
	private UserInfo userInfo;
	private String openId, accessToken, expiresIn;
	private Tencent tencent;
	private LoginCallback listener;
	public static QQAuth qqAuth;

	public QQLoginHelper(Context context) {
		this.context = context;
		qqAuth = QQAuth.createInstance(appId, context);
		tencent = Tencent.createInstance(appId, context);
	}

	public void toggleLogin() {
		if (!qqAuth.isSessionValid()) {
			JsonListener listener = new JsonListener() {
				@Override
				protected void onResult(final JSONObject values) {
					saveToken(values);
					loadUserInfo();
				}
			};

			qqAuth.login((Activity) context, "all", listener);
			tencent.login((Activity) context, "all", listener);
		} else {
			qqAuth.logout((Activity) context);
			loadUserInfo();
		}
	}

	/**
	 * A missing key throws a JSONException into the empty catch, which leaves the fields read
	 * before it updated and the Tencent instance unchanged. The token is passed on only when all
	 * three values are non-empty.
	 */
	public void saveToken(final JSONObject values) {
		try {
			this.accessToken = values.getString("access_token");
			this.expiresIn = values.getString("expires_in");
			this.openId = values.getString("openid");

			Log.d("tag", "expires==" + expiresIn
					+ ">>openId==" + openId);

			if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(openId)) {
				tencent.setAccessToken(this.accessToken, this.expiresIn);
				tencent.setOpenId(this.openId);
			}
		} catch (Exception e) {
		}
	}

	String nickname;
	Bitmap avatar;

	/**
	 * Built with no Looper argument, so it runs on the thread that constructs the helper, and that
	 * thread must have a Looper. Message 0 carries the user-info JSON for the nickname; message 1
	 * carries the avatar bitmap.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject json = (JSONObject) msg.obj;
				if (json.has("nickname")) {
					try {
						nickname = json.getString("nickname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 1) {
				avatar = (Bitmap) msg.obj;
				Log.d(appId,
						">>>>>>>>>bitmap===" + avatar + "name==" + nickname);
			}
		}
	};

	/**
	 * Does nothing without a valid session. The nickname goes through the handler at once. The
	 * avatar is downloaded on a new thread from "figureurl_qq_2", but only when the response has
	 * "figureurl".
	 */
	public void loadUserInfo() {
		if (qqAuth != null && qqAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onComplete(final Object response) {
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					handler.sendMessage(msg);
					new Thread() {
						@Override
						public void run() {
							JSONObject json = (JSONObject) response;
							if (json.has("figureurl")) {
								Bitmap bitmap = null;
								// A JSONException leaves bitmap null, and the null is still sent
								// as message 1.
								try {
									bitmap = BeautifyInitializer
											.downloadBitmap(json
													.getString("figureurl_qq_2"));
									json.getString("nickname");
								} catch (JSONException e) {
								}
								Message msg = new Message();
								msg.obj = bitmap;
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}
					}.start();
				}

				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onCancel() {

				}
			};
			userInfo = new UserInfo(context, qqAuth.getQQToken());
			userInfo.getUserInfo(listener);
		}
	}
}
