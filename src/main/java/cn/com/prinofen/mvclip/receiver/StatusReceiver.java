package cn.com.prinofen.mvclip.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.control.ToastUtil;

/**
 * 存储卡状态变化广播接收器: tells the user when the storage card goes away, since drafts and the
 * resource cache live on it. Other registered actions are ignored.
 */
public class StatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
								|| Intent.ACTION_MEDIA_REMOVED.equals(action)
								|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
						ToastUtil.showResource(context, R.string.error_no_sdcard);
				}
		}

}
