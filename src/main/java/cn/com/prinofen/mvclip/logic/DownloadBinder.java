package cn.com.prinofen.mvclip.logic;

import cn.com.prinofen.mvclip.common.AppContext;

/**
 * Holds the app downloader from init; onReset releases nothing.
 */
public final class DownloadBinder extends AbsRequestHandler {

	com.renrelor.signing.TaskDispatcher downloadManager;

	@Override
	protected final void init(AppContext appcontext) {
		downloadManager = appcontext.getDownloader();
	}

	@Override
	protected final void onReset() {

	}

}
