/*
 * Drives WeChat sign-in as a mandate handler. startMandate either checks a saved token or asks
 * WeChat for authorisation, and onResp receives the authorisation code. Three request methods
 * download JSON replies to files under the resource directory. Each reply is handled by a
 * WeixinJsonCallback that fills openId, accessToken, nickname and headImgUrl on this object and
 * calls the next step. The chain runs from code to token (or from a saved token check) to user
 * info, then to request, which loads the avatar on an ImageLoadThread and gives the bytes to
 * UserInfoCallback to build the final LoginInfo.
 */
package cn.com.prinofen.mvclip.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import cn.com.prinofen.mvclip.activity.BaseActivity;
import cn.com.prinofen.mvclip.common.AppConstants;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.beautify.BeautifyInitializer;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.protocol.MvClipApi;
import cn.com.prinofen.mvclip.wxapi.WXEntryParams;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.ByteArrayOutputStream;

public final class WeixinLoginHandler extends AbsMandateHandler implements
        IWXAPIEventHandler {

    /**
     * Package-private so that WeixinJsonCallback and UserInfoCallback can read and write them as
     * the chain moves from step to step.
     */
    String openId;
    String accessToken;
    String nickname;
    String headImgUrl;
    /**
     * Saved credentials loaded by startMandate: thumbUrl holds the openid, title the access token
     * and description the refresh token.
     */
    WXEntryParams.Params tokenInfo;

    private BaseActivity activity;
    private MvClipApi httpClient;
    private LoadingDialog loadingDialog;

    public WeixinLoginHandler(final BaseActivity activity) {
        this.activity = activity;
        this.httpClient = AppContext.getInstance().getProtocolManager();
    }

    @Override
    public int getMandateType() {
        return 2;
    }

    @Override
    public void request(final DataCallback callback) {

        // Without an avatar URL, the callback gets null right away on the caller's thread.
        if (!TextUtils.isEmpty(headImgUrl)) {
            // If a thread loading this same URL is still running, it is given the new callback
            // instead of starting a second download.
            if (imageThread != null && imageThread.isAlive() && headImgUrl.equals(imageThread.url)) {
                imageThread.setCallback(new DataCallback() {

                    @Override
                    public void onData(byte[] data) {
                        if (callback != null) {
                            // An empty byte array is reported as null, so callers see a single
                            // value for no image.
                            if (data != null && data.length > 0) {
                                callback.onData(data);
                            } else {
                                callback.onData(null);
                            }
                        }
                    }
                });
            } else {
                imageThread = new ImageLoadThread(headImgUrl);
                imageThread.setCallback(new DataCallback() {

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
                imageThread.start();
            }
        } else {
            if (callback != null) {
                callback.onData(null);
            }
        }

    }

    @Override
    public void startMandate() {
        // 读取本地保存的token信息
        Context context = activity;
        WXEntryParams.Params params;
        if (context == null) {
            params = null;
        } else {
            params = new WXEntryParams.Params();
            SharedPreferences preferences = context.getSharedPreferences(
                    "com_weixin_sdk_android", Context.MODE_APPEND);
            params.setThumbUrl(preferences.getString("openid", ""));
            params.setTitle(preferences.getString("access_token", ""));
            params.setDescription(preferences.getString("refresh_token", ""));
        }
        tokenInfo = params;
        loadingDialog = activity.getLoadingDialog();

        // Both the access token and the openid must be non-empty to try the saved token; otherwise
        // WeChat authorisation starts over.
        if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.getTitle())
                && !TextUtils.isEmpty(tokenInfo.getThumbUrl())) {
            // 显示加载对话框
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // 向服务请求检查Token是否有效
            requestWeixinCheckTokenValid(tokenInfo.getTitle(),
                    tokenInfo.getThumbUrl());
        } else {
            // 启动微信授权登录
            ShareLogic push = AppContext.getInstance().getAccountManager()
                    .getShareLogic();
            push.loginWeChat(this);
        }

    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("WeixinPartySDK", "onReq..default.." + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK: {
            String state = ((SendAuth.Resp) resp).state;
            // Only a reply whose state is mvclip_login is accepted; any other state, like any
            // errCode other than ERR_OK, ends the login with null.
            if (!TextUtils.isEmpty(state) && "mvclip_login".equals(state)) {
                Log.d("WeixinPartySDK", "onResp..success");
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }

                String code = ((SendAuth.Resp) resp).code;
                requestWeixinAuthByCode(code);
            } else {
                Log.d("WeixinPartySDK", "onResp..error");
                finishLogin(null);
            }
            break;
        }
        default: {
            finishLogin(null);
            Log.d("WeixinPartySDK", "onResp..default.." + resp.errCode);
            break;
        }
        }
    }

    /**
     * 根据code获取access_token
     * */
    void requestWeixinAuthByCode(final String code) {
        Log.d("WeixinPartySDK", "requestWeixinAuthByCode get token");

        // The code is exchanged for a token; the reply is saved as WeixinAuthToken.json and parsed
        // as request type 0.
        String urlStr = AppConstants.ApiUrls.weixinHost + "/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code="
                + code + "&grant_type=authorization_code";

        String descDir = AppContext.getInstance().getResourceDirPath();

        httpClient.downloadFileFromUrl(urlStr, descDir,
                "WeixinAuthToken.json", new WeixinJsonCallback(this, 0));
    }

    /**
     * 检查token是否有效
     * */
    void requestWeixinCheckTokenValid(final String accessToken,
            final String openId) {
        Log.d("WeixinPartySDK", "check token is valid");

        // The reply is parsed as type 2, where only its errcode field is read.
        String urlStr = AppConstants.ApiUrls.weixinHost + "/sns/auth?access_token="
                + accessToken + "&openid=" + openId;

        String descDir = AppContext.getInstance().getResourceDirPath();

        httpClient.downloadFileFromUrl(urlStr, descDir,
                "WeixinAuthCheckToken.json", new WeixinJsonCallback(this, 2));
    }

    /**
     * 根据token信息，获得userInfo
     * */
    void requestUserInfo(final String token, final String openId) {
        Log.d("WeixinPartySDK", "requestWeixinGetUserInfo...");

        // The reply is parsed as type 3, which reads nickname and headimgurl.
        String urlStr = AppConstants.ApiUrls.weixinHost + "/sns/userinfo?access_token="
                + token + "&openid=" + openId;

        String descDir = AppContext.getInstance().getResourceDirPath();

        httpClient.downloadFileFromUrl(urlStr, descDir,
                "WeixinUserInfo.json", new WeixinJsonCallback(this, 3));
    }

    private ImageLoadThread imageThread;
    /**
     * Downloads one avatar on its own thread, PNG-encodes it and hands the bytes to whichever
     * callback was set last.
     */
    final class ImageLoadThread extends Thread {

        private String url;
        private DataCallback callback;
        private final Object lock = new Object();
        private boolean delivered;
        private byte[] result;

        ImageLoadThread(String url) {
            this.url = url;
        }

        /**
         * The lock makes delivery happen once for the current callback. If run has already
         * finished, the stored result is replayed here on the caller's thread; otherwise run picks
         * this callback up when it finishes.
         */
        public void setCallback(DataCallback callback) {
            boolean done;
            byte[] data;
            synchronized (lock) {
                this.callback = callback;
                done = delivered;
                data = result;
            }
            if (done && callback != null) {
                callback.onData(data);
            }
        }

        @Override
        public void run() {
            Bitmap bitmap = BeautifyInitializer.downloadBitmap(url);
            byte[] data = null;
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encoding as PNG gives byte data whatever format was downloaded; a failed
                // download leaves data null.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                data = baos.toByteArray();
            }
            DataCallback cb;
            // result and delivered are set together under the lock, so a later setCallback sees
            // the finished state and replays it.
            synchronized (lock) {
                result = data;
                delivered = true;
                cb = callback;
            }
            cb.onData(data);
        }

    }
}
