/*
 * Logs the user out in one pass. When the service is started, it closes the message notifier,
 * clears the login state and marks it invalidated, and erases the search history. It then
 * broadcasts the "cn.com.prinofen.login" action and stops itself.
 */
package cn.com.prinofen.mvclip.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.db.provider.SearchHistoryManager;

public class InvalidService extends Service{

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		AppContext.getInstance().getAccountManager().getMessageNotifyManager().close();
		AppContext.getInstance().getAccountManager().getLoginLogic().clear();
		
		AppContext.getInstance().getAccountManager().getLoginLogic().setInvalidated(true);
		SearchHistoryManager mgr = new SearchHistoryManager(this);
		mgr.clearHistory();
		
		// The broadcast goes out only after all state above is cleared, so any receiver runs
		// against the logged-out state.
		Intent appInvalidateIntent = new Intent("cn.com.prinofen.login");
		this.sendBroadcast(appInvalidateIntent);
		
		this.stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base onStartCommand calls onStart, so each start request runs the logout steps
		// there.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
