/*
 * Handles each finished or failed JSON download in the WeChat login chain. requestType tells which
 * step the reply answers: 0 or 1 for the token exchange, 2 for the token check, 3 for user info.
 * Each step writes its fields into the shared WeixinLoginHandler, then either starts the next
 * request on it or calls finishLogin(null) to stop. A token response is also saved to the
 * com_weixin_sdk_android preferences that startMandate reads on the next login. The downloaded
 * file is read once and then deleted.
 */
package cn.com.prinofen.mvclip.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.util.TemplateUtil;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;
import cn.com.prinofen.mvclip.wxapi.WXEntryParams;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

final class WeixinJsonCallback implements com.renrelor.signing.DownloadContext {

    final WeixinLoginHandler handler;
    /**
     * Set by the handler when it builds the request; values outside 0–3 are ignored by both
     * onError and the parsing switch.
     */
    final int requestType;

    WeixinJsonCallback(final WeixinLoginHandler handler, int requestType) {
        this.handler = handler;
        this.requestType = requestType;
    }

    @Override
    public void onProgress(int id, Object status) {

    }

    @Override
    public void onError(int id, com.renrelor.error.ApiException cause) {
        Log.d("WeixinPartySDK", "getWeixinJsonFile..onFailure..requestType = "
                + requestType);
        // Every known step ends the login with no result; any requestType outside 0 to 3 falls
        // through with no call at all.
        switch (requestType) {
        // 请求失败时结束登录
        case 0:
        case 1:
        case 2:
        case 3:
            handler.finishLogin(null);
            break;
        }
    }

    @Override
    public void onComplete(int id, File contents) {
        Log.d("WeixinPartySDK", "getWeixinJsonFile..onComplete..requestType = "
                + requestType);

        // A null, absent or non-regular file goes to the outer else branch, which ends the login
        // with null.
        if (contents != null && contents.exists() && contents.isFile()) {
            String authJson = TemplateUtil.readFileToString(contents
                    .getAbsolutePath());

            // 解析json文件,获取字段值
            Log.d("WeixinPartySDK", "parseWeixinJsonFile..json loaded");

            JSONObject authObj = JSONObject.parseObject(authJson);
            if (authObj != null) {

                switch (requestType) {
                // 获取token
                case 0:
                // 0 and 1 share this branch, so both are parsed as a token response carrying
                // openid, access_token and refresh_token.
                case 1: {
                    Log.d("WeixinPartySDK", "parseWeixinJsonFile..get token");
                    handler.openId = authObj.getString("openid");
                    handler.accessToken = authObj.getString("access_token");

                    if (!TextUtils.isEmpty(handler.openId)
                            && !TextUtils.isEmpty(handler.accessToken)) {
                        Log.d("WeixinPartySDK",
                                "parseWeixinJsonFile..get token success");

                        // The thumbUrl slot carries the openid and the title slot the access
                        // token, the same mapping startMandate uses when reading them back.
                        final WXEntryParams.Params params = new WXEntryParams.Params();
                        params.setThumbUrl(handler.openId);
                        params.setTitle(handler.accessToken);

                        Context context = AppContext.getInstance();
                        if (context != null) {
                            // startMandate loads these keys next time to try the saved token
                            // before asking for authorisation again; refresh_token is copied
                            // straight from the response.
                            SharedPreferences.Editor params_editor = context.getSharedPreferences(
                                    "com_weixin_sdk_android",
                                    Context.MODE_APPEND)
                                    .edit();
                            params_editor.putString("openid",
                                    params.getThumbUrl());
                            params_editor.putString("access_token",
                                    params.getTitle());
                            params_editor.putString("refresh_token",
                                    authObj.getString("refresh_token"));
                            params_editor.commit();
                        }

                        // 获得token信息，再获得userinfo
                        handler.requestUserInfo(handler.accessToken,
                                handler.openId);
                    } else {
                        Log.d("WeixinPartySDK",
                                "parseWeixinJsonFile..get token error");
                        handler.finishLogin(null);
                    }

                    break;
                }
                // 检查token是否有效
                case 2: {
                    Log.d("WeixinPartySDK",
                            "parseWeixinJsonFile..check token is valid..tokeninfo = "
                                    + handler.tokenInfo);

                    // fastjson's getIntValue yields 0 when errcode is absent, so only a nonzero
                    // errcode counts as an expired token, and it restarts WeChat authorisation
                    // with this same handler.
                    if (authObj.getIntValue("errcode") != 0) {
                        // token已失效，重新授权
                        AppContext.getInstance().getAccountManager()
                                .getShareLogic().loginWeChat(handler);
                    } else if (handler.tokenInfo != null) {
                        // With errcode 0 the openid and token that startMandate loaded are reused;
                        // if tokenInfo is null, the else branch below clears the handler's fields
                        // and ends the login.
                        handler.openId = handler.tokenInfo.getThumbUrl();
                        handler.accessToken = handler.tokenInfo.getTitle();

                        // 获得token信息，再获得userinfo
                        handler.requestUserInfo(handler.accessToken,
                                handler.openId);
                    } else {
                        handler.nickname = null;
                        handler.headImgUrl = null;
                        handler.openId = null;
                        handler.accessToken = null;

                        handler.finishLogin(null);
                        Log.d("WeixinPartySDK",
                                "parseWeixinJsonFile..WEIXIN_REQUEST_TYPE_CHECK_TOKEN_VALID..error");
                    }

                    break;
                }
                // 获取用户信息
                case 3: {
                    handler.nickname = authObj.getString("nickname");
                    handler.headImgUrl = authObj.getString("headimgurl");

                    // Only nickname decides success; headImgUrl may be empty, in which case
                    // request hands UserInfoCallback null bytes at once.
                    if (!TextUtils.isEmpty(handler.nickname)) {
                        Log.d("WeixinPartySDK",
                                "parseWeixinJsonFile..getuserinfo..success");
                        handler.request(new UserInfoCallback(handler));
                    } else {
                        Log.d("WeixinPartySDK",
                                "parseWeixinJsonFile..getuserinfo..error");

                        handler.finishLogin(null);
                    }

                    break;
                }
                }

            } else {
                Log.d("WeixinPartySDK", "parseWeixinJsonFile..authObj is null ");

                handler.finishLogin(null);
            }
        } else {
            Log.d("WeixinPartySDK", "parseWeixinJsonFile..type = " + requestType
                    + "..file is null");

            handler.finishLogin(null);
        }

        // Runs after every branch above, so the temporary JSON file is removed whether parsing
        // succeeded or not.
        if (contents != null) {
            VideoRecordUtil.deleteFileAsync(contents.getAbsolutePath());
        }
    }
}
