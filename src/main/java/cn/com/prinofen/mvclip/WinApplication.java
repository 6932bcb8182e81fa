/*
 * Sets up the application: it installs the crash handler before anything else, then creates the
 * AppContext helper, and clears stored project info through MediaUtils on termination.
 */
package cn.com.prinofen.mvclip;

import android.app.Application;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.util.MediaUtils;

public class WinApplication extends Application {
	
	private AppContext cacheHelper;

	@Override
	public void onCreate() {  
		super.onCreate();

		CrashHandler crashHandler = new CrashHandler(this);
	    crashHandler.install();
	    
		cacheHelper = new AppContext(this);
	}
	
	@Override
	public void onTerminate() {
		MediaUtils.clearProjectInfo(this);
		super.onTerminate();
	}

}
