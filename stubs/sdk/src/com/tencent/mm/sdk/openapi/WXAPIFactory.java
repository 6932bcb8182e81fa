// Stand-in for the WeChat SDK's client factory (the WeChat SDK is not available here).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * A WeChat that is installed, signs in a fixed test user and accepts every share, answering through
 * the app's wxapi.WXEntryActivity.
 */
public final class WXAPIFactory {

	/** The API level the stand-in reports: above the timeline minimum the app checks. */
	static final int SUPPORTED_API = 0x22000001;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	private static final class StandInApi implements IWXAPI {
		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Unlike the WeChat SDK, which hands the request to the WeChat app, this stub starts
			// the app's own WXEntryActivity at once with a success answer.
			Intent reply = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
			reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			reply.putExtra("wx_transaction", req.transaction);
			reply.putExtra("wx_errcode", BaseResp.ErrCode.ERR_OK);
			if (req instanceof SendAuth.Req) {
				reply.putExtra("wx_type", "auth");
				reply.putExtra("wx_state", ((SendAuth.Req) req).state);
				reply.putExtra("wx_code", "stand-in-wx-code");
			} else {
				reply.putExtra("wx_type", "message");
			}
			context.startActivity(reply);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			String type = intent == null ? null : intent.getStringExtra("wx_type");
			BaseResp resp;
			if ("auth".equals(type)) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.state = intent.getStringExtra("wx_state");
				auth.code = intent.getStringExtra("wx_code");
				resp = auth;
			} else if ("message".equals(type)) {
				resp = new SendMessageToWX.Resp();
			} else {
				return false;
			}
			resp.errCode = intent.getIntExtra("wx_errcode", BaseResp.ErrCode.ERR_OK);
			resp.transaction = intent.getStringExtra("wx_transaction");
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			// Always true here, whereas the WeChat SDK checks whether the WeChat app is actually
			// installed.
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return SUPPORTED_API;
		}
	}
}
