package cn.com.prinofen.mvclip.logic;

import cn.com.prinofen.mvclip.common.AppContext;

/**
 * Holds the app downloader from onInit; onDestroy releases nothing.
 */
public final class DownloadBinder extends AbsRequestHandler {

	com.renrelor.d.h downloadManager;

	@Override
	protected final void onInit(AppContext appcontext) {
		downloadManager = appcontext.getDownloader();
	}

	@Override
	protected final void onDestroy() {

	}

}
