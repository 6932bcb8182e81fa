/*
 * Signs a user in through the QQ SDK and reports a LoginInfo, or null on cancel, error or a bad
 * response, through finishLogin. startMandate either starts authorisation with this object as
 * listener, whose onComplete stores the openid and access token, or reuses a valid session's
 * token; both paths lead to fetchUserInfo. That reads the nickname and avatar address, then
 * request downloads the avatar on a BitmapFetcher thread, and the resulting bytes complete the
 * login. The QQAuth instance is static, so all instances share one session.
 */
package cn.com.prinofen.mvclip.logic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.prinofen.mvclip.logic.LoginLogic.LoginInfo;
import cn.com.prinofen.mvclip.beautify.BeautifyInitializer;

/**
 * QQ登录业务逻辑处理类.
 */
public final class QQPartyLogin extends AbsMandateHandler implements IUiListener {
    
    private String avatarUrl;

    /**
     * Held as a Context but cast back to Activity for login, so the constructor's Activity is what
     * the SDK receives.
     */
    private Context context;

    /**
     * Created by the first constructor only; later instances reuse it and the context it was
     * created with.
     */
    private static QQAuth qqAuth;

    private UserInfo userInfo;

    /**
     * The last download thread started, kept so a repeat request for the same address can join a
     * running download.
     */
    private BitmapFetcher fetcher;

    private String openId;

    private String accessToken;

    public QQPartyLogin(Activity context) {
        this.context = context;
        if (qqAuth == null) {
            qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context);
        }
    }

    @Override
    public int getMandateType() {
        return 1;
    }

    /**
     * Downloads the avatar at {@code avatarUrl} and hands its bytes to the callback,
     * or null when there is no avatar or the download failed.
     */
    @Override
    public void request(DataCallback callback) {
        if (TextUtils.isEmpty(avatarUrl)) {
            if (callback != null) {
                callback.onData(null);
            }
            return;
        }

        // A new thread is started only when none exists, the previous one has ended or it
        // downloads another address.
        if (fetcher == null || !fetcher.isAlive() || !avatarUrl.equals(fetcher.url)) {
            fetcher = new BitmapFetcher(avatarUrl);
            // The wrapper turns an empty byte array into null, so callers see null for both a
            // failed and an empty download.
            fetcher.setCallback(new DataCallback() {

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
            fetcher.start();
        } else {
            // a download is still running: only swap the receiver of its result
            fetcher.setCallback(new DataCallback() {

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
        }
    }

    @Override
    public void startMandate() {
        // With a valid session, login is skipped and openId and accessToken are taken from the
        // shared session's token.
        if (!qqAuth.isSessionValid()) {
            /* 用户授权操作 */
            accessToken = null;
            openId = null;
            avatarUrl = null;
            // The SDK reports back to this object, so the result arrives in onComplete, onError or
            // onCancel below.
            qqAuth.login((Activity) context, "all", this);
        } else {
            openId = qqAuth.getQQToken().getOpenId();
            accessToken = qqAuth.getQQToken().getAccessToken();
            fetchUserInfo();
        }
    }

    private void fetchUserInfo() {
        if (userInfo == null) {
            // Built once from the shared token and reused by later calls on this instance.
            userInfo = new UserInfo(context, qqAuth.getQQToken());
        }
        userInfo.getUserInfo(new IUiListener() {

            @Override
            public void onError(UiError error) {
                Log.e("QQPartyLogin", "getUserInfo error:" + error.toString());
                finishLogin(null);
            }

            @Override
            public void onComplete(final Object response) {
                if (response instanceof JSONObject) {
                    JSONObject result = (JSONObject) response;
                    try {
                        Log.d("QQPartyLogin", "getUserInfo complete");
                        // getString throws when a key is absent, so a missing avatar or nickname
                        // field ends the login with null through the catch below.
                        avatarUrl = result.getString("figureurl_qq_2");
                        final String nickName = result.getString("nickname");
                        // The login still finishes when the avatar is missing, with null image
                        // data. finishLogin then normally runs on the download thread.
                        request(new DataCallback() {

                            @Override
                            public void onData(byte[] data) {
                                // openId and accessToken are read when the download finishes, not
                                // when the request was made.
                                LoginInfo info = new LoginInfo(openId, nickName, accessToken, data);
                                finishLogin(info);
                            }
                        });
                        
                    }
                    catch (JSONException e) {
                        finishLogin(null);
                    }
                }
                else {
                    finishLogin(null);
                }
            }

            @Override
            public void onCancel() {
                Log.e("QQPartyLogin", "getUserInfo cancel");
                finishLogin(null);
            }
        });
    }

    @Override
    public void onCancel() {
        Log.e("QQPartyLogin", "auth cancel");
        finishLogin(null);
    }

    @Override
    public void onComplete(Object response) {
        try {
            if (response instanceof JSONObject) {
                Log.d("QQPartyLogin", "auth complete");
                JSONObject json = (JSONObject)response;
                // A missing key throws JSONException, which the broad catch turns into a failed
                // login.
                accessToken = json.getString("access_token");
                openId = json.getString("openid");
                // An empty value, such as an openid of "", also fails the login instead of
                // fetching user info.
                if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
                    finishLogin(null);
                }
                else {
                    fetchUserInfo();
                }
            }
            else {
                finishLogin(null);
            }
        }
        catch (Exception e) {
            finishLogin(null);
        }
    }

    @Override
    public void onError(UiError error) {
        Log.e("QQPartyLogin", "auth error:" + error.toString());
        finishLogin(null);
    }

    /**
     * One-shot download thread. It reads its callback only after the download ends, so the last
     * setCallback before then receives the result, on this worker thread. A callback set after
     * that receives the stored result at once, on the calling thread.
     */
    final class BitmapFetcher extends Thread {

        private String url;

        private DataCallback callback;

        private byte[] result;

        private boolean finished;

        BitmapFetcher(String url) {
            this.url = url;
        }

        /**
         * The callback is stored under the lock but invoked outside it, so a slow callback never
         * blocks deliver or another setCallback.
         */
        public void setCallback(DataCallback callback) {
            byte[] data;
            synchronized (this) {
                this.callback = callback;
                // Example: while the download runs, finished is false, so the callback is only
                // stored and deliver hands it the bytes later.
                if (!finished) {
                    return;
                }
                data = result;
            }
            callback.onData(data);
        }

        /**
         * Setting result and finished under the same lock as setCallback means the callback in
         * place at that moment is called here, and any callback set afterwards is called by
         * setCallback.
         */
        private void deliver(byte[] data) {
            DataCallback target;
            synchronized (this) {
                result = data;
                finished = true;
                target = callback;
            }
            // request always sets a callback before start, so target holds the latest callback set
            // before finished became true.
            target.onData(data);
        }

        @Override
        public void run() {
            Bitmap b = BeautifyInitializer.downloadBitmap(url);
            if (b != null) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // Re-encoded as PNG; PNG is lossless and ignores the quality value of 100.
                b.compress(Bitmap.CompressFormat.PNG, 100, output);
                deliver(output.toByteArray());
            }
            else {
                // A failed download still delivers null, so the waiting login finishes with no
                // image data.
                deliver(null);
            }
        }
    }
}
