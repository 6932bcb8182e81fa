// Stand-in for the Weibo SDK's request runner (the Weibo SDK and service are not available here).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in Weibo service answers the three calls the app makes, for the stand-in's test user, on a worker
 * thread.
 */
public class AsyncWeiboRunner {

	public static void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(answer(url, params, httpMethod));
				} catch (WeiboException e) {
					listener.onWeiboException(e);
				} catch (JSONException e) {
					listener.onWeiboException(new WeiboException(e.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * Unlike the Weibo SDK, which sends the request over HTTP to the given URL, this stub answers
	 * locally and fails any other URL or method with error 10014.
	 */
	private static String answer(String url, WeiboParameters params, String httpMethod) throws JSONException {
		if (!SsoHandler.TEST_TOKEN.equals(params.getValue("access_token"))) {
			throw new WeiboException(new JSONObject().put("error_code", 21332).put("error", "invalid_access_token").toString());
		}
		if (url.endsWith("/users/show.json") && "GET".equals(httpMethod)) {
			if (!SsoHandler.TEST_UID.equals(params.getValue("uid"))) {
				throw new WeiboException(new JSONObject().put("error_code", 20003).put("error", "User does not exists!").toString());
			}
			return new JSONObject().put("id", Long.parseLong(SsoHandler.TEST_UID)).put("idstr", SsoHandler.TEST_UID)
					.put("name", "Weibo test user").put("avatar_hd", "https://weibo.stand-in.invalid/" + SsoHandler.TEST_UID + "/180").toString();
		}
		if (url.endsWith("/statuses/update.json") && "POST".equals(httpMethod)) {
			return new JSONObject().put("id", System.currentTimeMillis()).put("text", params.getValue("status")).toString();
		}
		if (url.endsWith("/oauth2/revokeoauth2")) {
			return new JSONObject().put("result", "true").toString();
		}
		throw new WeiboException(new JSONObject().put("error_code", 10014).put("error", "unsupported request: " + url).toString());
	}
}
