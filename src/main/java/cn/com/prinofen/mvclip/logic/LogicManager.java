package cn.com.prinofen.mvclip.logic;

import cn.com.prinofen.mvclip.common.AppContext;

/**
 * Getters are named for the type they return, not for the field: getUserLogic returns fileLogic.
 */
public final class LogicManager {

	static LogicManager instance = null;
	NavigationConfigLoader taskLogic;
	AppStateHandler configLogic;
	MessageNotifyManager fileLogic;
	UserManager sessionLogic;
	ProjectManager cacheLogic;
	LoginLogic loginLogic;
	CKeyHandler networkLogic;
	DownloadBinder mediaLogic;
	ActionManager userLogic;
	PlaybackController syncLogic;
	ShareLogic pushLogic;
	SinaShareLogic statLogic;
	LocalVideoManager fetchLogic;
	CommentManager shareLogic;
	DynamicTemplateLogic downloadLogic;
	LabelHandler helperLogic;

	public static LogicManager getInstance(AppContext context) {
		if (instance == null) {
			// Built once. The context passed on any later call is ignored.
			instance = new LogicManager(context);
		}
		return instance;
	}

	private LogicManager(AppContext context) {
		taskLogic = new NavigationConfigLoader();
		configLogic = AppStateHandler.getInstance();
		fileLogic = new MessageNotifyManager();
		sessionLogic = UserManager.getInstance();
		cacheLogic = ProjectManager.getInstance();
		loginLogic = LoginLogic.getInstance();
		networkLogic = new CKeyHandler();
		mediaLogic = new DownloadBinder();
		userLogic = new ActionManager();
		syncLogic = new PlaybackController();
		pushLogic = new ShareLogic();
		statLogic = new SinaShareLogic();
		fetchLogic = new LocalVideoManager();
		shareLogic = CommentManager.getInstance();
		downloadLogic = DynamicTemplateLogic.getInstance();
		helperLogic = new LabelHandler();

		// Keep sessionLogic started ahead of loginLogic, because LoginLogic.init reads the local
		// user from UserManager. loginLogic and downloadLogic start through start2, not start.
		taskLogic.start(context);
		sessionLogic.start(context);
		loginLogic.start2(context);
		networkLogic.start(context);
		mediaLogic.start(context);
		userLogic.start(context);
		fileLogic.start(context);
		syncLogic.start(context);
		configLogic.start(context);
		cacheLogic.start(context);
		pushLogic.start(context);
		statLogic.start(context);
		fetchLogic.start(context);
		shareLogic.start(context);
		downloadLogic.start2(context);
		helperLogic.start(context);
	}

	/**
	 * Stops every handler, in a different order from startup.
	 */
	public void dispose() {
		taskLogic.stop();
		loginLogic.stop();
		networkLogic.stop();
		mediaLogic.stop();
		userLogic.stop();
		fileLogic.stop();
		syncLogic.stop();
		configLogic.stop();
		cacheLogic.stop();
		sessionLogic.stop();
		pushLogic.stop();
		statLogic.stop();
		fetchLogic.stop();
		shareLogic.stop();
		downloadLogic.stop();
		helperLogic.stop();
	}

	public MessageNotifyManager getUserLogic() {
		return fileLogic;
	}

	public LoginLogic getLoginLogic() {

		return loginLogic;
	}

	public ActionManager getSyncLogic() {
		return userLogic;
	}

	public PlaybackController getTaskState() {
		return syncLogic;
	}

	public AppStateHandler getConfigLogic() {
		return configLogic;
	}

	public ProjectManager getFileLogic() {
		return cacheLogic;
	}

	public UserManager getSessionLogic() {
		return sessionLogic;
	}

	public ShareLogic getPushLogic() {
		return pushLogic;
	}

	public SinaShareLogic getStatLogic() {
		return statLogic;
	}

	public LocalVideoManager getFetchLogic() {
		return fetchLogic;
	}

	public ShareLogic getShareLogic() {
		return pushLogic;
	}

	public DynamicTemplateLogic getDownloadLogic() {
		return downloadLogic;
	}

	public LabelHandler getHelperLogic() {
		return helperLogic;
	}

	// Callers across the app name the managers by type; these return the same instances.
	public UserManager getUserManager() { return sessionLogic; }
	public ProjectManager getProjectManager() { return cacheLogic; }
	public LocalVideoManager getLocalVideoManager() { return fetchLogic; }
	public MessageNotifyManager getMessageNotifyManager() { return fileLogic; }
	public SinaShareLogic getSinaShareLogic() { return statLogic; }
	public ActionManager getActionManager() { return userLogic; }
	public LabelHandler getLabelHandler() { return helperLogic; }
	public DynamicTemplateLogic getDynamicTemplateLogic() { return downloadLogic; }
	public AppStateHandler getAppStateHandler() { return configLogic; }
	public CommentManager getCommentManager() { return shareLogic; }
	public PlaybackController getPlaybackController() { return syncLogic; }

	/**
	 * The user is leaving the app: playback stops.
	 */
	public void onUserLeaveHint() {
		syncLogic.stopPlayer();
	}

	public void release() {
		dispose();
	}

}
