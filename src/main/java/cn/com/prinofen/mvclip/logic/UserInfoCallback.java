/*
 * Builds a LoginInfo from the handler's openId, nickname and accessToken plus the downloaded
 * avatar bytes, which may be null, and passes it to finishLogin.
 */
package cn.com.prinofen.mvclip.logic;

import android.util.Log;

final class UserInfoCallback implements AbsMandateHandler.DataCallback {

    final WeixinLoginHandler handler;

    UserInfoCallback(final WeixinLoginHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onData(byte[] bytes) {

            LoginLogic.LoginInfo info = new LoginLogic.LoginInfo(handler.openId, handler.nickname, handler.accessToken, bytes);
            handler.finishLogin(info);
            Log.d("WeixinPartySDK",
                    "parseWeixinJsonFile..WEIXIN_REQUEST_TYPE_GET_USERINFO..success");
    }
    
}
