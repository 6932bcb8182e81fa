// Stand-in for the Weibo SDK's share client factory (the Weibo SDK is not available here).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A Weibo client that is installed and accepts every share, answering with an intent back to the sharing activity.
 */
public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new StandInShareApi(context);
	}

	private static final class StandInShareApi implements IWeiboShareAPI {
		private final Context context;

		StandInShareApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return true;
		}

		@Override
		public int getWeiboAppSupportAPI() {
			return 10351;
		}

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
			Intent reply = new Intent(context, context.getClass());
			reply.addFlags(context instanceof Activity ? Intent.FLAG_ACTIVITY_SINGLE_TOP : Intent.FLAG_ACTIVITY_NEW_TASK);
			reply.putExtra("weibo_errcode", 0);
			reply.putExtra("weibo_transaction", request.transaction);
			context.startActivity(reply);
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra("weibo_errcode")) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra("weibo_errcode", -1);
			response.transaction = intent.getStringExtra("weibo_transaction");
			handler.onResponse(response);
			return true;
		}
	}
}
