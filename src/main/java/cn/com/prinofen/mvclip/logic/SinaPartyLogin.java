/*
 * Signs a user in through Sina Weibo and ends every path in finishLogin, with a LoginInfo (user
 * id, nickname, token, avatar bytes) or with null on failure. startMandate reuses a stored valid
 * token; otherwise it starts SSO authorization, and AuthListener stores the token it receives.
 * Both routes then request the user's profile. UserInfoListener reads the name and avatar URL from
 * the profile and calls request, which downloads the avatar on a background thread before
 * completing the login. The hosting activity must forward its results to onActivityResult so the
 * SSO flow can finish.
 */
package cn.com.prinofen.mvclip.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import cn.com.prinofen.mvclip.beautify.BeautifyInitializer;
import cn.com.prinofen.mvclip.logic.LoginLogic.LoginInfo;
import cn.com.prinofen.mvclip.weibo.WeiboApi;
import cn.com.prinofen.mvclip.weibo.WeiboSessionStore;

import java.io.ByteArrayOutputStream;

public final class SinaPartyLogin extends AbsMandateHandler {

    private String userId;
    
    private Oauth2AccessToken accessToken;

    private String token;
    
    private String nickname;
    
    private String avatarUrl;
    
    private Context context;
    
    private WeiboAuth weiboAuth;
    
    private SsoHandler ssoHandler;

    private AvatarDownloader avatarDownloader;

    /**
     * Parses the profile JSON. A non-empty name starts the avatar download, and the login
     * completes from that callback, possibly with null bytes. An empty name, or any exception
     * while parsing, completes the login with null.
     */
    private final class UserInfoListener implements RequestListener {

        @Override
        public void onComplete(String response) {

            JSONObject loginJson;
            
            try{
                loginJson = JSONObject.parseObject(response);
                nickname = loginJson.getString("name");
                
                avatarUrl = loginJson.getString("avatar_hd");
                Log.d("SinaPartySDK", "RequestListener..onComplete..nickname = " + nickname + "..portraiturl = " + avatarUrl);
                
                
                if(!TextUtils.isEmpty(nickname) ) {
                    request(new DataCallback() {

                        @Override
                        public void onData(byte[] data) {
                            final LoginInfo loginInfo = new LoginInfo(userId, nickname, token, data);
                            finishLogin(loginInfo);
                        }
                    });
                } else {
                    finishLogin((LoginInfo)null);
                }
            } catch(Exception e) {
                Log.d("SinaPartySDK", "RequestListener..onComplete..parse error : ");
                e.printStackTrace();
                finishLogin((LoginInfo)null);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.d("SinaPartySDK", "RequestListener..onWeiboException:" + e.getMessage());
            finishLogin((LoginInfo)null);
        }
    }

    /**
     * Receives the SSO result. Cancel, an SDK exception, or a missing or invalid token all end the
     * login with null.
     */
    private final class AuthListener implements WeiboAuthListener {

        @Override
        public void onCancel() {
            Log.d("SinaPartySDK", "weiboauthlistener..onCancel");
            finishLogin((LoginInfo)null);
        }

        @Override
        public void onComplete(Bundle value) { 
            Log.d("SinaPartySDK", "weiboauthlistener..onComplete:");
          // 从 Bundle 中解析 Token
            accessToken = Oauth2AccessToken.parseAccessToken(value);
            
            
            
            // Only a valid token is saved, so the next startMandate can skip authorization and go
            // straight to the profile request.
            if(accessToken != null && accessToken.isSessionValid()){
                
                // 保存 Token
                WeiboSessionStore.writeAccessToken(context, accessToken);
                
                token = accessToken.getToken();
                userId = accessToken.getUid();
                
                WeiboApi statusesAPI = new WeiboApi(accessToken);
                // Long.parseLong throws NumberFormatException for a uid that is not numeric, and
                // nothing around this call catches it.
                statusesAPI.showUser(Long.parseLong(userId),
                                     new UserInfoListener());
                Log.d("SinaPartySDK", "weiboauthlistener..onComplete..sinatoken is not null and valid..id = " + userId);
            } else {
                Log.d("SinaPartySDK", "weiboauthlistener..onComplete..sinatoken is null or valid");
                finishLogin((LoginInfo)null);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.d("SinaPartySDK", "weiboauthlistener..onWeiboException:" + e.getMessage());
            finishLogin((LoginInfo)null);
        }
    }

    public SinaPartyLogin(Context appContext) {

        this.context = appContext;
        Log.d("SinaPartySDK", "init sina login");
        // 创建Sina微博实例
        weiboAuth = new WeiboAuth(this.context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The cast requires the supplied Context to be an Activity; any other Context throws
        // ClassCastException here at construction.
        ssoHandler = new SsoHandler((Activity)context, weiboAuth);
    }

    @Override
    public int getMandateType() {

        return 3;
    }

    /**
     * Must be called from the host activity's onActivityResult; the SSO handler receives the
     * authorization result through authorizeCallBack and then invokes AuthListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void request(final DataCallback callback) {

        // Without an avatar URL (no profile fetched yet, or the profile had none), the callback
        // receives null at once on the caller's thread.
        if (TextUtils.isEmpty(this.avatarUrl)) {
            if (callback != null) {
                callback.onData(null);
            }
            return;
        }
        // While a download thread is alive, only its callback is swapped instead of starting a
        // second thread. The newest caller therefore gets the bytes if the thread has not
        // delivered them yet, and the earlier callback is dropped.
        if (avatarDownloader != null && avatarDownloader.isAlive()) {

            avatarDownloader.setCallback(new DataCallback() {

                @Override
                public void onData(byte[] data) {
                    if (callback != null) {
                        // Empty arrays are turned into null, so callers only need to test for
                        // null.
                        if (data != null && data.length > 0) {
                            callback.onData(data);
                        } else {
                            callback.onData(null);
                        }
                    }
                }
            });
        } else {
            // A fresh thread is created for each new download, because a Thread that has finished
            // cannot be started again.
            avatarDownloader = new AvatarDownloader(this.avatarUrl);
            avatarDownloader.setCallback(new DataCallback() {

                @Override
                public void onData(byte[] data) {
                    if (callback != null) {
                        if (data != null && data.length > 0) {
                            callback.onData(data);
                        } else {
                            callback.onData(null);
                        }
                    }
                }
            });
            avatarDownloader.start();
        }

    }

    @Override
    public void startMandate() {

        // 读取上次已保存好的 AccessToken
        accessToken = WeiboSessionStore.readAccessToken(context);
        // A valid stored token skips authorization. Otherwise authorize hands control to
        // AuthListener, which repeats the profile request once it has a token.
        if(accessToken != null && accessToken.isSessionValid()) {
            token = accessToken.getToken();
            userId = accessToken.getUid();
            
            WeiboApi statusesAPI = new WeiboApi(accessToken);
            statusesAPI.showUser(Long.parseLong(userId),
                                 new UserInfoListener());
            Log.d("SinaPartySDK", "startLoginParty..sinatoken is not null and valid: id = " + userId);
        } else {
            Log.d("SinaPartySDK", "startLoginParty..sinatoken is null or valid..start autorize");
            ssoHandler.authorize(new AuthListener());
        }
    }

    /**
     * Downloads the avatar bitmap and re-encodes it as PNG at quality 100. It calls the callback
     * on this background thread, with the bytes or with null when the download gives no bitmap.
     * setCallback must be called before start, because run uses the callback without a null check.
     */
    private final class AvatarDownloader extends Thread {

        private String url;

        private DataCallback callback;

        AvatarDownloader(String url) {

            this.url = url;
        }

        public void setCallback(DataCallback callback) {

            this.callback = callback;
        }

        @Override
        public void run() {

            Bitmap icon = BeautifyInitializer.downloadBitmap(url);
            if (icon != null) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                icon.compress(Bitmap.CompressFormat.PNG, 100, output);
                callback.onData(output.toByteArray());
            } else {
                callback.onData(null);
            }
        }
    }
}
