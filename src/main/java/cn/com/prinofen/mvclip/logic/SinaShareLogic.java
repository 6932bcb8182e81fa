/*
 * Shares a video to Sina Weibo and, after a successful share, reports it to the app's server
 * through createShare and notifyObservers. shareVideo takes one of three routes. If the Weibo app
 * is installed, it sends a video card and text through the share API, and the result returns via
 * handleResponseIntent to onResponse. If the share API reports level -1 while the com.sina.weibo
 * package is installed, it shows a version message and returns false. Otherwise it posts a text
 * status through the web API, first running SSO authorization when no valid stored token exists.
 * pendingShare carries the video across these asynchronous steps.
 */
package cn.com.prinofen.mvclip.logic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.logic.ShareLogic.ShareRecord;
import cn.com.prinofen.mvclip.protocol.MvClipApi;
import cn.com.prinofen.mvclip.protocol.models.Video;
import cn.com.prinofen.mvclip.weibo.WeiboApi;
import cn.com.prinofen.mvclip.weibo.WeiboSessionStore;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.Utility;

public final class SinaShareLogic extends AbsRequestHandler implements IWeiboHandler.Response{

    private WeiboAuth weiboAuth;

    private AppContext appContext;

    private Oauth2AccessToken accessToken;
    
    private SsoHandler ssoHandler;

    private IWeiboShareAPI shareApi;

    /**
     * Set by shareVideo, onPublished or setPendingShare. It must hold a record before any success
     * callback reaches sendShare, which dereferences it.
     */
    private ShareRecord pendingShare;
    
    private MvClipApi protocolApi;

    com.renrelor.signing.ModelSigner<com.renrelor.model.ModelMarker> resultCallback = new com.renrelor.signing.ModelSigner() {

        @Override
        public void onError(int requestId, com.renrelor.error.ApiException e) {

        }

        @Override
        public void onSuccess(int requestId, Object data) {

        }
    };

    /** shareType 为 0 时返回 -1 */
    @Override
    public byte getStatus(int shareType) {

        if (shareType == 0) {
            return (byte) -1;
        }
        return super.getStatus(shareType);
    }

    private void sendShare(final ShareRecord share) {
    	Log.e("SinaWeiboLogic", "model========"+share.video.getProjectId()+"   "+share.video.getUserId()+"   "+share.video.getVideoId()+"   "+share.code);
        // Reports the share using the video's user, project and video ids and the record's code
        // (1002 when built by shareVideo or onPublished), then passes the returned request and the
        // record to notifyObservers.
        notifyObservers(protocolApi.createShare(share.video.getUserId(), share.video.getProjectId(), share.video.getVideoId(), share.code, resultCallback), (byte) 0, (byte) 2, share);
    }

    /**
     * Stand-alone authorization. A valid token is stored and the raw bundle is forwarded to the
     * listener. An invalid token shows a toast that includes any returned code and calls
     * onComplete(null), so listeners must accept a null bundle. The SsoHandler created here is the
     * one that onActivityResult forwards to.
     */
    public void authorize(final Activity activity, final WeiboAuthListener listener) {

        weiboAuth = new WeiboAuth(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(activity, weiboAuth);
        ssoHandler.authorize(new WeiboAuthListener() {

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onComplete(Bundle values) {
                accessToken = Oauth2AccessToken.parseAccessToken(values);
                if (accessToken != null && accessToken.isSessionValid()) {

                    WeiboSessionStore.writeAccessToken(appContext, accessToken);
                    if (listener != null) {
                        listener.onComplete(values);
                    }
                } else {
                    String code = values.getString("code");
                    String message = "get weibo auth code error!";
                    if (!TextUtils.isEmpty(code)) {
                        message += "\nObtained the code: " + code;
                    }
                    ToastUtil.showText(appContext, message);
                if (listener != null) {
                    listener.onComplete(null);
                }
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                if (listener != null) {
                    listener.onWeiboException(e);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Takes the intent that comes back from the Weibo app and dispatches it to onResponse. It does
     * nothing until shareVideo has created shareApi.
     */
    public void handleResponseIntent(Intent intent) {

        if (shareApi != null) {
            shareApi.handleWeiboResponse(intent, this);
        }
    }

    @Override
    protected void init(AppContext appContext) {

        this.appContext = appContext;
        protocolApi =appContext.getProtocolManager();
    }

    @Override
    protected void onReset() {

    }

    public void setPendingShare(ShareRecord share) {

        this.pendingShare = share;
    }

    @Override
    public void onResponse(BaseResponse baseResp) {

        // Only errCode 0 reports the share to the server; every other code is dropped without
        // feedback.
        switch (baseResp.errCode) {
            case 0:

                sendShare(pendingShare);
                break;
            default:
                break;
        }
    }

    /**
     * Used on the web-API route when no valid token was stored. After saving a valid token it
     * posts the pending video with errors shown. An invalid token produces only a toast, and
     * cancel or an exception is only logged.
     */
    final class ShareAuthListener implements WeiboAuthListener{

        @Override
        public void onCancel() {
            Log.e("devlog", "id");
        }

        @Override
        public void onComplete(Bundle values) {
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken != null && accessToken.isSessionValid()) {

                WeiboSessionStore.writeAccessToken(appContext, accessToken);
                postVideoStatus(pendingShare.video, true);
            } else {
                String code = values.getString("code");
                String message = "get weibo auth code error!";
                if (!TextUtils.isEmpty(code)) {
                    message += "\nObtained the code: " + code;
                }
                ToastUtil.showText(appContext, message);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.e("devlog", e.toString());
            
        }
        
    }
    
    /**
     * Handles the result of postStatus. Success reports pendingShare to the server, and failure is
     * mapped to a readable message.
     */
    public final class ShareRequestListener implements RequestListener {

        private boolean showErrors = true;

        /**
         * 
         * @param showErrors 是否显示分享失败提示
         */
        public ShareRequestListener(boolean showErrors) {

            this.showErrors = showErrors;
        }

        @Override
        public void onComplete(String response) {
            sendShare(pendingShare);

            if (showErrors) {
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {

            // The raw exception message is kept when it is not JSON or has no recognised fields; a
            // parse exception is printed and otherwise ignored.
            String errInfo = e.getMessage();
            try {
                JSONObject json = JSONObject.parseObject(e.getMessage());
                if (json.containsKey("error_code")) {
                    int errCode = json.getIntValue("error_code");
                    switch (errCode) {
                        case 20019:
                            errInfo = "发布内容重复";
                            break;
                        case 21314:// access token 过期
                        case 21315:// access token 过期
                        case 21316:// access token 过期
                        case 21317:// access token 过期
                        case 21327:// access token 过期
                        case 21332:// access token 过期
                            errInfo = "token过期";
                            // 分享时提示过期后，删除session
                            WeiboSessionStore.clearAccessToken(AppContext.getInstance());
                            break;
                        default:
                            if (json.containsKey("error")) {
                                errInfo = json.getString("error");
                            }
                            break;
                    }
                } else if (json.containsKey("error")) {
                    errInfo = json.getString("error");
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

           // showErrors false only suppresses the toast; the session clearing above still happens.
           if (showErrors) {
                ToastUtil.showText(appContext, "分享失败： " + errInfo);
            }
        }
    }

    /**
     * Posts the description and the share URL, joined by a space, using whatever accessToken
     * currently holds. Callers check that the token is valid before calling.
     */
    public void postVideoStatus(Video video, boolean showErrors) {

        String url = ShareLogic.getShareUrl(video);
        String text = ShareLogic.getShareDescription(video);
        WeiboApi statusesAPI = new WeiboApi(accessToken);
        statusesAPI.postStatus(text + " " + url, new ShareRequestListener(showErrors));
    }

    /**
     * As a side effect, replaces the cached accessToken with the stored one, whether or not that
     * token is valid.
     */
    public boolean hasValidSession(Activity activity) {

        accessToken = WeiboSessionStore.readAccessToken(activity);
        return accessToken != null && accessToken.isSessionValid();
    }

    /**
     * 分享一段视频到新浪微博
     * 
     */
    public boolean shareVideo(final Activity activity,//
            final Video video) {

        boolean success = false;
        // Set before the route is chosen, so every later success callback has a record to report.
        pendingShare = new ShareRecord(1002, video);
        shareApi = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
        // The support level matters only when the installed-app check fails; it separates the
        // version-message route from the web-API route.
        boolean supportWeibo = shareApi.isWeiboAppInstalled();
        int supportApiLevel = shareApi.getWeiboAppSupportAPI();
        if (supportWeibo) {// 安装了新浪微博
            success = true;
            shareApi.registerApp();
            Bitmap thumb = null;
            // A failed thumbnail load, by exception or by a null result, falls back to the
            // launcher icon, so the video card always has an image.
            try {
            	thumb = AppContext.getInstance().getResourceManager().loadBitmap(video.getUrlThumbRes());
            } catch (com.renrelor.error.ApiException e) {
                e.printStackTrace();
            }
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher);
            }
            VideoObject videoObject = new VideoObject();
            videoObject.identify = Utility.generateGUID();
            videoObject.title = video.getUserName() + "的视频";
            videoObject.description = ShareLogic.getShareDescription(video);
            videoObject.setThumbImage(thumb);
            videoObject.actionUrl = ShareLogic.getShareUrl(video);// 视频地址
            videoObject.dataUrl = "https://api.weibo.com/oauth2/default.html";
            videoObject.dataHdUrl = "https://api.weibo.com/oauth2/default.html";
            videoObject.duration = video.getVideo_length();
            videoObject.defaultText = video.getProjectName();

            TextObject textObject = new TextObject();
            // Picks one of two default texts, depending on whether the video belongs to the
            // logged-in user.
            if(AppContext.getInstance().isLoggedInAs(video.getUserId())) {         
                textObject.text = AppContext.getInstance().getResources().getString(R.string.share_to_weibo_default_text1);
            } else {
                textObject.text = AppContext.getInstance().getResources().getString(R.string.share_to_weibo_default_text2);
            }

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.mediaObject = videoObject;
            weiboMessage.textObject = textObject;
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.multiMessage = weiboMessage;
            // The share outcome arrives later through handleResponseIntent and onResponse;
            // returning true here only means the request was handed to the Weibo app.
            shareApi.sendRequest(request);
        } else if (supportApiLevel == -1
                && (AppContext.getInstance().getAccountManager().getShareLogic().isAppInstalled("com.sina.weibo"))) {
            success = false;
            ToastUtil.showResource(appContext, R.string.share_to_weibo_version_low);
        } else {
            // Returns true even though authorization or posting may still fail asynchronously;
            // failures surface only as toasts.
            success = true;
            accessToken = WeiboSessionStore.readAccessToken(activity);//
            if (accessToken != null && accessToken.isSessionValid()) {

                postVideoStatus(pendingShare.video, true);
            } else {
            	weiboAuth = new WeiboAuth(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            	ssoHandler = new SsoHandler(activity, weiboAuth);

                // ShareAuthListener continues with postVideoStatus once a valid token comes back,
                // which requires the host to forward onActivityResult.
                ssoHandler.authorize(new ShareAuthListener());
            }
        }

        return success;
    }

    public boolean shareToWeibo(Activity activity, Video video) {
        return shareVideo(activity, video);
    }

    /**
     * Posts a just-published video with the stored token; nothing without a valid one.
     */
    public void onPublished(Video video, boolean showErrors) {
        // Unlike shareVideo, this never checks for the Weibo app and never prompts for
        // authorization.
        accessToken = WeiboSessionStore.readAccessToken(appContext);
        if (accessToken != null && accessToken.isSessionValid()) {
            pendingShare = new ShareRecord(1002, video);
            postVideoStatus(video, showErrors);
        }
    }

    public void verifyFollow() {

        accessToken = WeiboSessionStore.readAccessToken(appContext);
        // Only with a valid stored token is revokeAuth called; without one nothing is sent.
        if (accessToken != null && accessToken.isSessionValid()) {
            WeiboApi friendshipsAPI = new WeiboApi(accessToken);
            friendshipsAPI.revokeAuth(new FollowResultListener());
        }
    }

    /**
     * Clears the stored session only when the response JSON has a result field equal to "true",
     * ignoring case. An empty response or an SDK exception leaves the session in place.
     */
    private final class FollowResultListener implements RequestListener {

        @Override
        public void onComplete(String response) {

            if (!TextUtils.isEmpty(response)) {
                JSONObject json = JSONObject.parseObject(response);
                if ("true".equalsIgnoreCase(json.getString("result"))) {
                	WeiboSessionStore.clearAccessToken(appContext);
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {}
    }
}
