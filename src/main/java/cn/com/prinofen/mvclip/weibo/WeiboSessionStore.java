/*
 * Keeps one Weibo OAuth token in the private preferences file PREFERENCES_NAME, one key per token
 * field. writeAccessToken stores the fields, readAccessToken rebuilds a token from whatever is
 * stored, and clearAccessToken empties the file. Every write uses commit, so the data is saved
 * before the method returns. With a null context, write and clear do nothing and read returns a
 * blank token.
 */
package cn.com.prinofen.mvclip.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 功能：保存、读取、清除新浪微博的授权信息(SharedPreferences)<br/>
 */
public final class WeiboSessionStore {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    /**
     * A null token is ignored.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        // The expiry is kept as the token's own long expiry time, so readAccessToken restores
        // exactly the value that was written.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putString(KEY_REFRESH_TOKEN, token.getRefreshToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .commit();
    }

    /**
     * Never null: with nothing saved the token is empty and not valid.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (context == null) {
            return token;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Missing keys fall back to empty strings and an expiry of 0, which is what a
        // never-written or cleared store reads as.
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    public static void clearAccessToken(Context context) {
        if (context == null) {
            return;
        }
        // clear removes every key in this preferences file, not only the four token keys.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
