/*
 * Creates or fetches one instance of each logic handler, starts each with the app context in a
 * fixed order, and hands them out through getters. getInstance builds everything on its first
 * call, so the context passed on later calls is ignored. dispose stops the same handlers in its
 * own order, and release only calls dispose. For most handlers two getters exist, one with an
 * older name and one named after the field type, and both return the same object.
 */
package cn.com.prinofen.mvclip.logic;

import cn.com.prinofen.mvclip.common.AppContext;

/**
 * Fields are named for their type. The older getters keep their names, so some do not name the type
 * they return: getUserLogic returns messageNotifyManager.
 */
public final class LogicManager {

	/**
	 * Assigned only by getInstance.
	 */
	static LogicManager instance = null;
	/**
	 * navigationConfigLoader, cKeyHandler and downloadBinder are started and stopped here, but
	 * this class has no getter for them.
	 */
	NavigationConfigLoader navigationConfigLoader;
	AppStateHandler appStateHandler;
	MessageNotifyManager messageNotifyManager;
	UserManager userManager;
	ProjectManager projectManager;
	LoginLogic loginLogic;
	CKeyHandler cKeyHandler;
	DownloadBinder downloadBinder;
	ActionManager actionManager;
	PlaybackController playbackController;
	ShareLogic shareLogic;
	SinaShareLogic sinaShareLogic;
	LocalVideoManager localVideoManager;
	CommentManager commentManager;
	DynamicTemplateLogic dynamicTemplateLogic;
	LabelHandler labelHandler;

	public static LogicManager getInstance(AppContext context) {
		if (instance == null) {
			instance = new LogicManager(context);
		}
		return instance;
	}

	private LogicManager(AppContext context) {
		// AppStateHandler, UserManager, ProjectManager, LoginLogic, CommentManager and
		// DynamicTemplateLogic come from their own getInstance singletons, so other code can reach
		// the same objects, as LoginLogic.init does with UserManager.getInstance.
		navigationConfigLoader = new NavigationConfigLoader();
		appStateHandler = AppStateHandler.getInstance();
		messageNotifyManager = new MessageNotifyManager();
		userManager = UserManager.getInstance();
		projectManager = ProjectManager.getInstance();
		loginLogic = LoginLogic.getInstance();
		cKeyHandler = new CKeyHandler();
		downloadBinder = new DownloadBinder();
		actionManager = new ActionManager();
		playbackController = new PlaybackController();
		shareLogic = new ShareLogic();
		sinaShareLogic = new SinaShareLogic();
		localVideoManager = new LocalVideoManager();
		commentManager = CommentManager.getInstance();
		dynamicTemplateLogic = DynamicTemplateLogic.getInstance();
		labelHandler = new LabelHandler();

		// Keep userManager started ahead of loginLogic, because LoginLogic.init reads the local
		// user from UserManager. loginLogic and dynamicTemplateLogic start through start2, not start.
		navigationConfigLoader.start(context);
		userManager.start(context);
		loginLogic.start2(context);
		cKeyHandler.start(context);
		downloadBinder.start(context);
		actionManager.start(context);
		messageNotifyManager.start(context);
		playbackController.start(context);
		appStateHandler.start(context);
		projectManager.start(context);
		shareLogic.start(context);
		sinaShareLogic.start(context);
		localVideoManager.start(context);
		commentManager.start(context);
		dynamicTemplateLogic.start2(context);
		labelHandler.start(context);
	}

	/**
	 * Stops every handler the constructor started, though not in start order: loginLogic is
	 * stopped second and userManager only after projectManager.
	 */
	public void dispose() {
		navigationConfigLoader.stop();
		loginLogic.stop();
		cKeyHandler.stop();
		downloadBinder.stop();
		actionManager.stop();
		messageNotifyManager.stop();
		playbackController.stop();
		appStateHandler.stop();
		projectManager.stop();
		userManager.stop();
		shareLogic.stop();
		sinaShareLogic.stop();
		localVideoManager.stop();
		commentManager.stop();
		dynamicTemplateLogic.stop();
		labelHandler.stop();
	}

	/**
	 * Each getter returns the live handler held in the field, not a copy.
	 */
	public MessageNotifyManager getUserLogic() {
		return messageNotifyManager;
	}

	public LoginLogic getLoginLogic() {

		return loginLogic;
	}

	public ActionManager getSyncLogic() {
		return actionManager;
	}

	public PlaybackController getTaskState() {
		return playbackController;
	}

	public AppStateHandler getConfigLogic() {
		return appStateHandler;
	}

	public ProjectManager getFileLogic() {
		return projectManager;
	}

	public UserManager getSessionLogic() {
		return userManager;
	}

	/**
	 * Returns the same object as getShareLogic.
	 */
	public ShareLogic getPushLogic() {
		return shareLogic;
	}

	public SinaShareLogic getStatLogic() {
		return sinaShareLogic;
	}

	public LocalVideoManager getFetchLogic() {
		return localVideoManager;
	}

	/**
	 * Returns shareLogic, like getPushLogic.
	 */
	public ShareLogic getShareLogic() {
		return shareLogic;
	}

	public DynamicTemplateLogic getDownloadLogic() {
		return dynamicTemplateLogic;
	}

	public LabelHandler getHelperLogic() {
		return labelHandler;
	}

	// Callers across the app name the managers by type; these return the same instances.
	public UserManager getUserManager() { return userManager; }
	public ProjectManager getProjectManager() { return projectManager; }
	public LocalVideoManager getLocalVideoManager() { return localVideoManager; }
	public MessageNotifyManager getMessageNotifyManager() { return messageNotifyManager; }
	public SinaShareLogic getSinaShareLogic() { return sinaShareLogic; }
	public ActionManager getActionManager() { return actionManager; }
	public LabelHandler getLabelHandler() { return labelHandler; }
	public DynamicTemplateLogic getDynamicTemplateLogic() { return dynamicTemplateLogic; }
	public AppStateHandler getAppStateHandler() { return appStateHandler; }
	public CommentManager getCommentManager() { return commentManager; }
	public PlaybackController getPlaybackController() { return playbackController; }

	/**
	 * The user is leaving the app: playback stops.
	 */
	public void onUserLeaveHint() {
		playbackController.stopPlayer();
	}

	/**
	 * Has the same effect as dispose, since it only calls it.
	 */
	public void release() {
		dispose();
	}

}
