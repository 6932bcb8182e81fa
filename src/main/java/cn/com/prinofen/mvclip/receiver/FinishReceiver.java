/*
 * Closes the activity passed to the constructor when a finish broadcast arrives. Each activity
 * that registers its own receiver reacts independently, so one broadcast can close several
 * activities.
 */
package cn.com.prinofen.mvclip.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.prinofen.mvclip.activity.MainActivity;

/**
 * 结束Activity广播接收器(finish广播结束所有非顶级Activity，finish.all广播结束所有Activity)
 */
public class FinishReceiver extends BroadcastReceiver {

		// 当前activity
		private final Activity activity;

		public FinishReceiver(Activity activity) {
				// 当前activity
				this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				// The plain finish action spares MainActivity and closes every other registered
				// activity. The finish.all action closes MainActivity as well.
				if ("cn.com.prinofen.finish".equals(action)) {
						// 顶级activity不走
						if (activity instanceof MainActivity) {
						} else {
								activity.finish();
						}
				} else if ("cn.com.prinofen.finish.all".equals(action)) {
						activity.finish();
				}
		}

}
