package cn.com.prinofen.mvclip.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.prinofen.mvclip.activity.BaseActivity;

/**
 * 登录失效广播接收器: on cn.com.prinofen.login (sent once the session was cleared) the resumed
 * activity offers the login methods again.
 */
public class LoginReceiver extends BroadcastReceiver {

		// 当前activity
		private final BaseActivity activity;

		public LoginReceiver(BaseActivity activity) {
				this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
				if ("cn.com.prinofen.login".equals(intent.getAction())) {
						activity.showLoginMethods();
				}
		}

}
