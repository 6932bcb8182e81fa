/*
 * Client for three Weibo open API endpoints: user lookup, OAuth revocation and status posting.
 * Each call builds WeiboParameters, adds the access token captured in the constructor and hands
 * the request to AsyncWeiboRunner.requestAsync. The method returns at once, and the outcome
 * arrives through the given RequestListener.
 */
package cn.com.prinofen.mvclip.weibo;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 功能：新浪微博业务接口<br/>
 */
public final class WeiboApi {

    /**
     * 用户信息查询接口
     */
    private static final String URL_SHOW_USER = "https://api.weibo.com/2/users/show.json";

    /**
     * 取消授权
     */
    private static final String URL_REVOKE_AUTH = "https://api.weibo.com/oauth2/revokeoauth2";

    /**
     * 发布微博
     */
    private static final String URL_POST_STATUS = "https://api.weibo.com/2/statuses/update.json";

    /**
     * Copied once from accessToken in the constructor; it stays null when no token object was
     * given.
     */
    private String token;

    private Oauth2AccessToken accessToken;

    public WeiboApi(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
        if (this.accessToken != null) {
            token = this.accessToken.getToken();
        }
    }

    /**
     * 用户信息查询
     * @param uid 通过用户UID查询<br/>
     * @param listener 请求监听回调<br/>
     */
    public final void showUser(long uid, RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        // The lookup is by numeric uid only.
        params.add("uid", uid);
        params.add("access_token", token);
        AsyncWeiboRunner.requestAsync(URL_SHOW_USER, params, "GET", listener);
    }

    /**
     * 取消授权，退出账户<br/>
     * @param listener 请求监听回调<br/>
     */
    public final void revokeAuth(RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        params.add("access_token", token);
        // Revocation sends the same token string; after it succeeds, this instance still holds
        // that string.
        AsyncWeiboRunner.requestAsync(URL_REVOKE_AUTH, params, "GET", listener);
    }

    /**
     * 发布一条微博<br/>
     * @param weibo 要发布的微博文本内容<br/>
     * @param listener 请求监听回调<br/>
     */
    public final void postStatus(String weibo, RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        params.add("status", weibo);
        String longitude = null;
        if (!TextUtils.isEmpty(longitude)) {
            params.add("long", longitude);
        }
        String latitude = null;
        if (!TextUtils.isEmpty(latitude)) {
            params.add("lat", latitude);
        }
        params.add("access_token", token);
        // The status text goes as a POST parameter named status, with no length check here.
        AsyncWeiboRunner.requestAsync(URL_POST_STATUS, params, "POST", listener);
    }

}
