/*
 * Builds the application's shared services once and keeps them in a single static instance that
 * wraps a Context. The constructor wires them in order: the database manager, two thread pools
 * with their request queues, a disk file cache, the resource manager, the API client, the logic
 * manager, a bitmap cache and two broadcast receivers. The directory getters build subfolders
 * under resourceDir and create them when first asked. exitApp tears all of this down and kills the
 * process shortly afterwards.
 */
package cn.com.prinofen.mvclip.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.control.PlayStatsManager;
import cn.com.prinofen.mvclip.db.dao.DBManager;
import cn.com.prinofen.mvclip.logic.LogicManager;
import cn.com.prinofen.mvclip.protocol.MvClipApi;
import cn.com.prinofen.mvclip.protocol.models.BitmapResourceCache;
import cn.com.prinofen.mvclip.receiver.StatusReceiver;
import cn.com.prinofen.mvclip.receiver.VideoPublishReceiver;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局上下文
 * 
 */
public final class AppContext extends ContextWrapper {
	/**
	 * Set by the constructor, so a later construction replaces it; getInstance throws until one
	 * has run.
	 */
	private static AppContext instance;// 唯一实例
	private SharedPreferences defaultPreferences;
	private SharedPreferences resPreferences;
	private File resourceDir;
	private com.renrelor.api.ResourceManager resourceManager;
	private MvClipApi protocolManager;
	private LogicManager accountManager;
	private DBManager dbManager;
	private BlockingQueue<Runnable> taskQueue;
	private ThreadFactory threadFactory;
	private ThreadPoolExecutor threadPool;
	/**
	 * Request queue running on threadPool; the API client built further down shares it, and
	 * exitApp shuts it down.
	 */
	private com.renrelor.signing.TaskDispatcher downloader;
	private com.renrelor.cache.FileCache fileCache;
	private BitmapResourceCache bitmapCache;
	private Handler handler;
	private int densityDpi;
	/**
	 * Formatted as height X width, for example "1920X1080" on a 1080 by 1920 portrait screen.
	 */
	private String screenSize;
	private VideoPublishReceiver publishReceiver;
	private PlayStatsManager videoController;
	private StatusReceiver statusReceiver;
	private boolean dialogShowing;
		
	/**
	 * 构造函数
	 */
	public AppContext(Context context) {
		super(context);
		// Assigned before any collaborator is built, so DBManager, LogicManager and the check
		// further down can already reach the instance while construction is still running.
		instance = this;
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		
		this.densityDpi = displayMetrics.densityDpi;
		screenSize = String.format("%1$dX%2$d",
				displayMetrics.heightPixels, displayMetrics.widthPixels );

		dbManager = DBManager.newInstance(instance);

		// 获取任务线程池
		taskQueue = new PriorityBlockingQueue<Runnable>(10);
		threadFactory = new ThreadFactory() {
			private final AtomicInteger counter = new AtomicInteger(1);

			public Thread newThread(Runnable r) {
				// Threads are named "ConnectTask #1", "#2" and so on, counting from 1 across the
				// life of this factory.
				return new Thread(r, "ConnectTask #" + counter.getAndIncrement());
			}
		};
		// The PriorityBlockingQueue grows without limit and never reports full, so the pool stays
		// at its 2 core threads and the maximum of 3 is never reached. Tasks that wait in the
		// queue are ordered by natural ordering, so they must be Comparable.
		threadPool = new ThreadPoolExecutor(2, 3, 1, TimeUnit.SECONDS,
				taskQueue, threadFactory);
		// With an unbounded queue, tasks are rejected only after the pool has been shut down.
		threadPool.setRejectedExecutionHandler(new com.renrelor.api.DiscardOldestHandler());
		downloader = new com.renrelor.signing.RequestQueue(context, threadPool);

		String folderName = context.getResources().getString(R.string.sys_resource_dir);
		File sdDir;
		File external;
		// With a mounted card, resources go under <card>/<sys_resource_dir>/resource and the file
		// cache uses the app's external cache directory.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			sdDir = Environment.getExternalStorageDirectory();
			File appDir = new File(sdDir, folderName);
			resourceDir = new File(appDir, "resource");
		
			external = context.getExternalCacheDir();
			
		}else{
			// Without a card, resources go under <files dir>/draft/resource and the file cache is
			// rooted at the files directory itself.
			sdDir = context.getFilesDir();
			File appDir = new File(sdDir, "draft");
			resourceDir = new File(appDir, "resource");
			
		    external = sdDir;
		}

		// The result of mkdirs is not checked, so a failure shows up only later, when files are
		// written.
		if (!resourceDir.exists()) {
			resourceDir.mkdirs();
		}
		
		/**************************************************
		 * 解决个人头像图片在手机相册中显示的问题。资源文件夹增加文件.nomedia ，它就不会被扫描了。
		 ***************************************************/
		final String RESOURCE_PATH = resourceDir.getPath();
		if (!TextUtils.isEmpty(RESOURCE_PATH)){
			final File MEDIA_FILE = new File(RESOURCE_PATH, ".nomedia");
			if (!MEDIA_FILE.exists()){
				try {
					MEDIA_FILE.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The root comes from the branch above, so the cache moves to internal storage when no
		// card is mounted.
		fileCache = new com.renrelor.cache.DiskFileCache(external,// 只要有外置内存，就缓存在这
		folderName, "resource");
		resPreferences = getSharedPreferences("ResPreferences",
				Context.MODE_PRIVATE);

		ThreadPoolExecutor resThreadPool;
		BlockingQueue<Runnable> taskQueueRes = new PriorityBlockingQueue<Runnable>(
				3);
		// Same unbounded-queue pattern: the pool stays at 3 threads, and the 20-second keep-alive
		// would apply only to threads above that.
		resThreadPool = new ThreadPoolExecutor(3, 10, 20, TimeUnit.SECONDS,
				taskQueueRes);
		resThreadPool.setRejectedExecutionHandler(new com.renrelor.api.DiscardOldestHandler());
		resourceManager = new com.renrelor.api.ResourceManager(fileCache,
				new com.renrelor.signing.RequestQueue(context, resThreadPool), resPreferences);

		defaultPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		// 初始化协议管理器
		protocolManager = new MvClipApi(context, downloader);
		// 初始化逻辑管理器
		accountManager = LogicManager.getInstance(this);
		
		//初始化图片缓存
		DisplayMetrics api_dm = this.getResources().getDisplayMetrics();
		// Budget taken from the screen area, for example 1080 × 1920 × 50 = 103,680,000, and
		// passed to BitmapResourceCache with the resource manager built above.
		int memClass = api_dm.widthPixels * api_dm.heightPixels * 50;

		// instance was assigned at the top of this constructor, so this check cannot fail here.
		if (AppContext.instance == null) {
			throw new RuntimeException("WinContext Not Init");
		}
		com.renrelor.api.ResourceManager mgr = AppContext.instance.resourceManager;
		bitmapCache = new BitmapResourceCache(memClass, mgr);

		//初始化Handler
		handler = new Handler();
		
		//初始化视频发布广播接收器
		if (publishReceiver == null) {
			// The field is still null on a fresh object, so the receiver is always created at this
			// point.
			publishReceiver = new VideoPublishReceiver(AppContext.instance);
		}
		IntentFilter intentFilter = new IntentFilter();
		// Custom actions for publishing and saving videos, all handled by the same receiver.
		intentFilter.addAction("cn.com.prinofen.mvclip.video.publish");
		intentFilter.addAction("cn.com.prinofen.mvclip.video.save");
		intentFilter.addAction("cn.com.prinofen.mvclip.video.save.back");
		this.registerReceiver(publishReceiver, intentFilter);
		
		//视频播放统计机
		videoController = PlayStatsManager.getInstance();
		
		//注册存储卡状态变化监听广播
		statusReceiver = new StatusReceiver();
		IntentFilter statusFilter = new IntentFilter();
		// High priority so that this receiver hears the storage events before lower-priority
		// listeners.
		statusFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		statusFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		statusFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		statusFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		statusFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		statusFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		
		statusFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		statusFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		
		// Also routes system-dialog dismissals to StatusReceiver, alongside the storage and
		// scanner events.
		statusFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		this.registerReceiver(statusReceiver, statusFilter);
		
	}

	/**
	 * Fails with the same message as checkAccount when no AppContext has been constructed yet.
	 */
	public static AppContext getInstance() {
		if (instance == null) {
			throw new RuntimeException("WinContext Not Init");
		}
		return instance;
	}

	public BitmapResourceCache getBitmapCache() {
		return bitmapCache;
	}
	
	public String getAudioTemplateDir() {
		File tmpDir = new File(resourceDir, "audioTemplate");
		if (!tmpDir.exists())
			tmpDir.mkdirs();
		return tmpDir.toString();
	}

	public String getDynamicResourceDir() {
		File tmpDir = new File(resourceDir, "dynamicResource");
		if (!tmpDir.exists())
			tmpDir.mkdirs();
		return tmpDir.toString();
	}

	public String getResourceDirPath() {
		return this.resourceDir == null ? null : resourceDir.getAbsolutePath();
	}

	public SharedPreferences getResPreferences() {
		return resPreferences;
	}

	/**
	 * Writes synchronously with commit; does nothing when the preferences are not yet loaded.
	 */
	public void setClickRepeat(boolean value) {
		if (defaultPreferences != null) {
			SharedPreferences.Editor editor = defaultPreferences.edit();
			if (value) {
				editor.putBoolean("click_repeat", true);
			} else {
				editor.putBoolean("click_repeat", false);
			}
			editor.commit();
		}
	}

	/**
	 * Returns true only when a user is logged in and their user id equals the argument exactly.
	 */
	public boolean isLoggedInAs(String numberStr) {
		if (accountManager.getLoginLogic().isLoggedIn()) {
			String telStr = accountManager.getLoginLogic().getUserId();
			return telStr.equals(numberStr);
		}
		return false;
	}

	/**
	 * Fails like getInstance when the account logic has not been built yet.
	 */
	public void checkAccount() {
		if (accountManager == null) {
			throw new RuntimeException("WinContext Not Init");
		}
	}

	/**
	 * Raised by screens while they show a dialog.
	 */
	public void setDialogShowing(boolean dialogShowing) {
		this.dialogShowing = dialogShowing;
	}

	public PlayStatsManager getVideoController() {
		return videoController;
	}

	public MvClipApi getProtocolManager() {
		return protocolManager;
	}

	public com.renrelor.api.ResourceManager getResourceManager() {
		return resourceManager;
	}

	public String getScreenSize() {
		return this.screenSize;
	}
	
	public LogicManager getAccountManager() {
		return accountManager;
	}

	/**
	 * 软件默认的偏好设置
	 */
	public SharedPreferences getDefaultPreferences() {
		return defaultPreferences;
	}

	public DBManager getDbManager() {
		return dbManager;
	}

	/**
	 * Defaults to true until markFirstRunDone stores false under the same key.
	 */
	public boolean isFirstRun() {
		return defaultPreferences.getBoolean(
				AppConstants.StorageKeys.firstOpenKey, true);
	}

	public void markFirstRunDone() {
		SharedPreferences.Editor editor = defaultPreferences.edit();
		editor.putBoolean(AppConstants.StorageKeys.firstOpenKey, false);
		editor.commit();

	}

	public ThreadPoolExecutor getThreadPool() {
		return threadPool;
	}

	public com.renrelor.signing.TaskDispatcher getDownloader() {
		return downloader;
	}

	public boolean isClickRepeat() {
		if (defaultPreferences != null) {
			return defaultPreferences.getBoolean("click_repeat", false);
		}
		return false;
	}

	/**
	 * Teardown order: stop projects, release the logic, shut down the downloader, schedule the
	 * kill, close the player, then unregister the receivers.
	 */
	public void exitApp() {
		accountManager.getProjectManager().stopAll();
		if (accountManager != null) {
			accountManager.release();
		}
		// 关闭下载
		downloader.shutdown();

		//保证退出dalvik虚拟机
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, 500);
		
		//关闭当前视频播放器
		videoController.closePlayer();
		
		//取消视频发布广播接收器
		if (publishReceiver != null) {
			unregisterReceiver(publishReceiver);
		}
		
		//取消存储卡广播监听
		if (statusReceiver != null) {
			unregisterReceiver(statusReceiver);
		}
		
	}

	public String getPlatform() {
		return getResources().getString(R.string.sys_platform);
	}

	public String getVersion() {
		return getResources().getString(R.string.sys_version);
	}

	public String getVideoDir() {
		File tmpDir = new File(resourceDir, "video");
		if (!tmpDir.exists())
			tmpDir.mkdirs();
		
		
		// Same marker as the resource root, so the scanner also skips videos stored here.
		final File MEDIA_FILE = new File(tmpDir, ".nomedia");
		if (!MEDIA_FILE.exists()){
			try {
				MEDIA_FILE.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return tmpDir.toString();
	}
	public String getImgDir() {
		File tmpDir = new File(resourceDir, "img");
		if (!tmpDir.exists())
			tmpDir.mkdirs();
		
		
		final File MEDIA_FILE = new File(tmpDir, ".nomedia");
		if (!MEDIA_FILE.exists()){
			try {
				MEDIA_FILE.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return tmpDir.toString();
	}
	public String getDrafDir() {
		File tmpDir = new File(resourceDir, "draf");
		if (!tmpDir.exists())
			tmpDir.mkdirs();
		
		
		final File MEDIA_FILE = new File(tmpDir, ".nomedia");
		if (!MEDIA_FILE.exists()){
			try {
				MEDIA_FILE.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return tmpDir.toString();
	}
	
	/**
	 * 获取视频编辑资源安装目录
	 */
	public String getVideoEffectsDir() {
		File tmpDir = new File(resourceDir, "videoeffects");
		if (!tmpDir.exists())
			tmpDir.mkdirs();
		return tmpDir.toString();
	}
	
	/**
	 * 获取主题资源安装目录
	 */
	public String getThemeDir() {
		// The child path below repeats "videoeffects", so the result is
		// resourceDir/videoeffects/videoeffects/theme; mkdirs builds that whole chain by itself.
		File tmpDir = new File(resourceDir, ("videoeffects"));
		if (!tmpDir.exists())
			tmpDir.mkdirs();
		
		File newFile = new File(tmpDir, ("videoeffects/theme"));
		if (!newFile.exists())
			newFile.mkdirs();
		
		
		return newFile.toString();
	}
	
	/**
	 * 获取滤镜资源安装目录
	 */
	public String getFilterDir() {
		File tmpDir = new File(resourceDir, ("videoeffects"));
		if (!tmpDir.exists())
			tmpDir.mkdirs();
		
		// Resolves to resourceDir/videoeffects/videoeffects/filter, following the same pattern as
		// the theme directory.
		File newFile = new File(tmpDir, ("videoeffects/filter"));
		if (!newFile.exists())
			newFile.mkdirs();
		
		return newFile.toString();
	}
	
	/**
	 * 获取配乐资源安装目录
	 */
	public String getSoundtrackDir() {
		File tmpDir = new File(resourceDir, ("videoeffects"));
		if (!tmpDir.exists())
			tmpDir.mkdirs();
		
		File newFile = new File(tmpDir, ("videoeffects/soundtrack"));
		if (!newFile.exists())
			newFile.mkdirs();
		
		return newFile.toString();
	}
	
	/**
	 * 获取贴纸资源安装目录
	 */
	public String getDecoratorDir() {
		File tmpDir = new File(resourceDir, ("videoeffects"));
		if (!tmpDir.exists())
			tmpDir.mkdirs();
		
		File newFile = new File(tmpDir, ("videoeffects/decorator"));
		if (!newFile.exists())
			newFile.mkdirs();
		
		return newFile.toString();
	}

	/**
	 * 飞信原创视频存放目录，指定为sdcard directory，不采用外存缓存目录；未挂载存储卡时返回空字符串
	 */
	public String getFeixinVideoDir(){
		
		// This local shadows the field: the result ignores the resource root and always sits on
		// the card, under <card>/<sys_resource_dir>/feixinshipin.
		File resourceDir = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			final String folderName = getResources().getString(R.string.sys_resource_dir);
			File sdDir = Environment.getExternalStorageDirectory();
			
			File appDir = new File(sdDir, folderName);
			resourceDir = new File(appDir, "feixinshipin");
			
			if (!resourceDir.exists()) {
				resourceDir.mkdirs();
			}
		}
		
		// Returns "" rather than null when the card is not mounted, so callers should test for an
		// empty string.
		return resourceDir == null ? "" : resourceDir.toString();
	}
	
	public String getImgCacheDir() {
		// Comes from the disk file cache, so this follows the cache root chosen in the constructor
		// rather than resourceDir.
		File tmpDir = fileCache.getDirectory("img");
		if (!tmpDir.exists())
			tmpDir.mkdirs();
		return tmpDir.toString();
	}
}
