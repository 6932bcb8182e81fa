/*
 * Keeps the message notifier connected while the service runs. onStart registers this service
 * through setAllStatus and connects. onStatusChanged cancels the notifier and stops the service on
 * one status change, and onDestroy unregisters the service.
 */
package cn.com.prinofen.mvclip.services;

import android.content.Intent;
import android.os.IBinder;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;

public class StatusMessageService extends WakeLockService 
													implements StatusObserver {
	@Override
	public final void onStatusChanged(ObserverRegistry registry, int type,
			byte subject, byte newStatus, Object extrasObject) {
		// Only subject 0 reaching status 2 or 3 ends the service; every other change is ignored.
		if ((subject == 0) && (newStatus == 2 
						|| newStatus == 3)) {
			AppContext.getInstance().getAccountManager().getMessageNotifyManager().cancel();
			this.stopSelf();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		AppContext.getInstance().getAccountManager().getMessageNotifyManager().unregister(this);
		this.stopSelf();
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		AppContext.getInstance().getAccountManager().getMessageNotifyManager().setAllStatus(this);
		
		AppContext.getInstance().getAccountManager().getMessageNotifyManager().connect();
	}
}
