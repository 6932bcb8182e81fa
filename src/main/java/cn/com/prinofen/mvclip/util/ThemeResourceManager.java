/*
 * Manages downloadable video themes. It asks DynamicTemplateLogic for a newer theme configuration
 * and for theme archives, keeps the configuration as a local JSON file with its version in
 * SharedPreferences, and turns configuration entries into VideoInfo items for lists. Replies reach
 * MessageHandler through the Messenger: 201 carries a downloaded configuration, and 402 an archive
 * that a worker thread copies and unzips before posting 403. 403 and 401 are forwarded to the
 * ThemeCallback. Because the 402 path searches themeItems, which only mergeThemeList fills, an
 * archive gets unzipped only after a merge has listed its theme.
 */
package cn.com.prinofen.mvclip.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.com.prinofen.mvclip.beautify.CachePaths;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ServerConfig;
import cn.com.prinofen.mvclip.control.view.VideoInfo;
import cn.com.prinofen.mvclip.logic.DynamicTemplateLogic;
import cn.com.prinofen.mvclip.protocol.models.DownloadResConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ThemeResourceManager {
	/**
	 * Holds the Context from the first getInstance call.
	 */
	private static ThemeResourceManager instance;

	private Context context;
	private DynamicTemplateLogic downloader;
	private ThemeCallback listener;

	private ThemeResourceManager(Context context) {
		this.context = context;
		// AppContext's account manager must be ready when getInstance first runs.
		this.downloader = AppContext.getInstance().getAccountManager().getDynamicTemplateLogic();
	}

	/**
	 * Returns 3 if all files of the theme are present in its folder,
	 * otherwise 1.
	 */
	private static int unpackResource(String index, String resourceName,
			DownloadResConfig config) {
		// The unpacked folder is the theme directory + index + "/" + resource name without a
		// trailing ".zip"; e.g. index 5 and "rain.zip" give <themeDir>5/rain.
		String folder = CachePaths.getThemeDir() + index + "/"
				+ resourceName;

		if (folder.endsWith(".zip") && folder.length() > 4)
			folder = folder.substring(0, folder.length() - 4);

		ArrayList<String> photos = new ArrayList<String>();
		ArrayList<String> videos = new ArrayList<String>();
		String pictureArrays = config.getPictureToString();
		String videoArrays = config.getVideoToString();

		if (!TextUtils.isEmpty(pictureArrays)) {
			// Picture and video names come as ';'-separated lists; an empty or null string leaves
			// the list empty.
			String[] ptArrays = pictureArrays.split(";");
			if (ptArrays != null) {
				for (int i = 0; i < ptArrays.length; i++) {
					photos.add(ptArrays[i]);
				}
			}
		}

		if (!TextUtils.isEmpty(videoArrays)) {
			String[] videArrays = videoArrays.split(";");
			if (videArrays != null) {
				for (int i = 0; i < videArrays.length; i++) {
					videos.add(videArrays[i]);
				}
			}
		}

		if (TemplateUtil.checkUnzipFilesExist(folder,
				config.getConfigXMLName(),
				config.getMusicName(), "", photos, videos))
			return 3;

		return 1;
	}

	/**
	 * Later calls ignore context and return the first instance.
	 */
	public static ThemeResourceManager getInstance(Context context) {
		if (instance == null)
			instance = new ThemeResourceManager(context);
		return instance;
	}

	/**
	 * Null or empty versions are not written and return false; commit writes the value
	 * synchronously.
	 */
	private boolean saveVersion(String version) {
		if (!TextUtils.isEmpty(version)) {
			SharedPreferences prefs = this.context
					.getSharedPreferences(
							"videotheme_downloadresource_pref",
							Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(
					"pref_videotheme_version",
					version);
			editor.commit();
			return true;
		}

		return false;
	}

	/**
	 * Reads the local configuration copy written by applyDownloadedConfig. When it is absent, the
	 * stored version is reset to "0", which requestVersionCheck then sends, and null is returned.
	 */
	private List<DownloadResConfig> loadConfigs() {
		String str = ServerConfig.baseUrl
				+ "/videothemeconfig.json";

		if (!new File(str).exists()) {
			saveVersion("0");
		} else {
			String jsonString = TemplateUtil.readFileToString(str);
			JSONArray configArray = JSON.parseArray(jsonString);
			if ((configArray != null) && (configArray.size() > 0)) {
				List<DownloadResConfig> configList = new ArrayList<DownloadResConfig>();

				for (int i = 0; i < configArray.size(); i++) {
					DownloadResConfig config = configArray.getObject(i,
							DownloadResConfig.class);
					// Only top-level entries with id 101 contribute, and their nested data entries
					// are flattened into one list; a file holding an empty array also gives null.
					if ((config.getId() == 101) && (config != null)) {
						DownloadResConfig[] configs = config.getData();

						if (configs != null) {
							int j = configs.length;
							for (int k = 0; k < j; k++) {
								DownloadResConfig itemConfig = configs[k];
								configList.add(itemConfig);
							}
						}
					}
				}

				return configList;
			}
		}
		return null;
	}

	/**
	 * Rebuilds the shared themeItems list in place, and the download handler copies this list for
	 * the worker thread to search by id. VideoInfo fields are reused: title holds the index, singer the resource
	 * name, playCount the id, and commentCount the result of unpackResource (3 or 1). Only entries
	 * with applicability 0 are kept.
	 */
	private List<VideoInfo> buildThemeItems() {
		themeItems.clear();
		List<DownloadResConfig> themeList = loadConfigs();
		if (themeList != null)
			for (int i = 0; i < themeList.size(); i++) {
				DownloadResConfig config = themeList
						.get(i);
				if (config.getApplicability() == 0) {
					VideoInfo item = new VideoInfo();
					item.setDuration(0);
					item.setTitle(String
							.valueOf(config.getIndex()));
					item.setAuthor(config.getName());
					item.setUrl(config.getIconUrl());
					item.setPlayCount(config.getId());
					item.setSinger(config
							.getResourceName());
					item.setCoverUrl(config
							.getMusicName());
					item.setTag(config
							.getConfigXMLName());
					item.setVideoId(config
							.getWatermarkIcon());
					item.setExtra(config
							.getPictureToString());
					item.setSubtitle(config
							.getVideoToString());

					item.setCommentCount(unpackResource(
							item.getTitle(),
							item.getSinger(), config));
					this.themeItems.add(item);
				}
			}
		return this.themeItems;
	}

	/**
	 * Theme items go in at index 1, after the first entry of baseList. A null baseList yields an
	 * empty list. A non-null one must hold at least one entry, since addAll at index 1 of an empty
	 * list throws IndexOutOfBoundsException.
	 */
	public final List<VideoInfo> mergeThemeList(List<VideoInfo> baseList) {
		List merged = new ArrayList();
		List themes = buildThemeItems();

		if (baseList != null)
			merged.addAll(baseList);

		if ((themes != null) && (baseList != null))
			merged.addAll(1, themes);

		return merged;
	}

	@SuppressLint("UseSparseArrays")
	public final void requestVersionCheck() {
		if (this.context == null)
			return;

		// Maps config id 101 to the stored version string; the downloader gets messenger for its
		// reply.
		HashMap versions = new HashMap();
		SharedPreferences prefs = this.context
				.getSharedPreferences(
						"videotheme_downloadresource_pref",
						Context.MODE_PRIVATE);

		// stored theme config version, "0" if none
		String str = prefs.getString(
				"pref_videotheme_version", "0");
		versions.put(Integer.valueOf(101), str);
		this.downloader.downloadConfig(versions, this.messenger);
	}

	public final void setListener(ThemeCallback listener) {
		this.listener = listener;
	}

	public final boolean applyDownloadedConfig(int status, int id,
			String path) {
		// Rejects a status of -1, any id other than 101 and an empty path.
		if ((status == -1) || (id != 101)
				|| (TextUtils.isEmpty(path)))
			return false;

		String jsonString = TemplateUtil.readFileToString(path);

		JSONArray configArry = JSON.parseArray(jsonString);
		if ((configArry != null) && (configArry.size() > 0)) {
			for (int i = 0; i < configArry.size(); i++) {
				DownloadResConfig config = configArry.getObject(i,
						DownloadResConfig.class);
				// Every entry with id 101 saves its version, so when several exist the last one
				// wins.
				if (config.getId() == 101) {
					saveVersion(config.getVersion());
				}
			}

			// The downloaded file replaces the local copy that loadConfigs reads.
			File remoteFile = new File(path);
			File localFile = new File(ServerConfig.baseUrl
					+ "/videothemeconfig.json");

			if (localFile.exists()) {
				localFile.delete();
			}

			FileUtil.copyFile(remoteFile, localFile);
			return true;
		}

		return false;
	}

	/**
	 * Unlike buildThemeItems, keeps only entries with applicability 0 that are fully unpacked
	 * (unpackResource returns 3), and leaves themeItems untouched.
	 */
	public final List<VideoInfo> getDownloadedThemes() {
		ArrayList themes = new ArrayList();
		List configs = loadConfigs();

		if (configs != null)
			for (int i = 0; i < configs.size(); i++) {
				DownloadResConfig config = (DownloadResConfig) configs
						.get(i);
				if ((config.getApplicability() != 0)
						|| (unpackResource(
								String.valueOf(config.getIndex()),
								config.getResourceName(),
								config) != 3))
					continue;
				VideoInfo item = new VideoInfo();
				item.setDuration(0);
				item.setTitle(String.valueOf(config
						.getIndex()));
				item.setAuthor(config.getName());
				item.setUrl(config.getIconUrl());
				item.setPlayCount(config.getId());
				item.setSinger(config
						.getResourceName());
				item.setExtra(config
						.getPictureToString());
				item.setCoverUrl(config
						.getMusicName());
				item.setSubtitle(config
						.getVideoToString());
				item.setCommentCount(3);
				themes.add(item);
			}
		return themes;
	}

	public final void requestDownload(int categoryId, int themeId,
			String themeName) {
		// Non-positive ids or an empty name skip the request; themeName is checked but not sent.
		if ((categoryId <= 0) || (themeId <= 0))
			return;

		if (TextUtils.isEmpty(themeName))
			return;

		this.downloader.downloadResource(themeId, categoryId, this.messenger);
	}
	
	/**
	 * Called on the handler's thread: onThemeError comes from message 401 and onThemeReady from
	 * 403, each with the id from arg2 and a code from arg1, which for 403 is 0 on success and -1
	 * on failure.
	 */
	public static interface ThemeCallback {
		public void onThemeError(int resourceId, int errCode);

		public void onThemeReady(int resourceId, int result);
	}
	
	/**
	 * Filled by buildThemeItems and read by the 402 branch through a copy.
	 */
	List<VideoInfo> themeItems = new ArrayList<VideoInfo>();
	
	/**
	 * Handler() binds to the Looper of the thread that constructs this object, so the first
	 * getInstance call must happen on a thread with a Looper.
	 */
	final Messenger messenger = new Messenger(new MessageHandler());
	
	@SuppressLint("HandlerLeak")
	final class MessageHandler extends Handler {
		@Override
		public final void handleMessage(Message message) {
			switch (message.what) {
			case 201:
				// arg1 is the status, arg2 the id and obj the path of the downloaded configuration
				// file.
				String config = (String) message.obj;				
				ThemeResourceManager.this.applyDownloadedConfig(
						message.arg1, message.arg2, config);
				break;
			case 402:
				final int status = message.arg1;
				final int id = message.arg2;
				final String srcFilepath = (String) message.obj;
				// Copied on the handler thread so the worker does not iterate themeItems while
				// buildThemeItems rebuilds it.
				final List<VideoInfo> itemsSnapshot = new ArrayList<VideoInfo>(themeItems);

				new Thread(new Runnable() {
					@Override
					public final void run() {
						if (status == -1)
							return;

						// Accepts ids whose decimal form starts with "101", e.g. 1015 but not
						// 2015; these early returns post no 403, so the listener hears nothing.
						if ((TextUtils.isEmpty(srcFilepath))
								|| !(String.valueOf(id).startsWith(
										String.valueOf(101))))
							return;

						File source = new File(srcFilepath);

						if (!source.exists())
							return;

						// Each theme gets <themeDir><id>/, which is passed to
						// TemplateUtil.createNoMediaFile when first created.
						String itemThemeFolder = CachePaths.getThemeDir()
								+ id + "/";

						File noMediaFle = new File(itemThemeFolder);

						if (!noMediaFle.exists()) {
							noMediaFle.mkdir();
							TemplateUtil.createNoMediaFile(noMediaFle);
						}

						String srcFileName = itemThemeFolder
								+ TemplateUtil.getFileName(srcFilepath);

						File filePrototype = new File(srcFileName);

						boolean copied = FileUtil.copyFile(source, filePrototype);

						boolean isDelete = false;

						try {
							// The downloaded source is deleted only after a successful copy.
							if (copied && source.isFile()) {
								isDelete = source.exists();
								if (isDelete) {
									source.delete();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// unzip for the first theme item with this id
						Iterator iterator = itemsSnapshot.iterator();
						do {
							if (!iterator.hasNext()) {
								break;
							}

							VideoInfo videoInfo = (VideoInfo) iterator.next();

							// Title holds the configuration index, so the archive id must equal an
							// index; singer supplies the resource name passed to unzipFile.
							if (videoInfo == null
									|| TextUtils.isEmpty(videoInfo.getTitle())
									|| TextUtils
											.isEmpty(videoInfo.getSinger())
									|| id != Integer.parseInt(videoInfo
											.getTitle()))
								continue;

							// Status is 0 only when both copy and unzip succeed, otherwise -1;
							// posting through messenger makes onThemeReady run on the handler
							// thread, not on this worker.
							Message msg = Message.obtain(
									null,
									403,
									copied && TemplateUtil.unzipFile(srcFileName,
											itemThemeFolder,
											videoInfo.getSinger()) ? 0 : -1,
									id, null);

							msg.replyTo = messenger;
							
							try {
								messenger.send(msg);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						} while (true);
					}
				}).start();
				break;
			case 403:
				// arg2 is the theme id and arg1 the 0 or -1 status.
				if (ThemeResourceManager.this.listener != null)
					ThemeResourceManager.this.listener.onThemeReady(
							message.arg2, message.arg1);
				break;
			case 401:
				if (ThemeResourceManager.this.listener != null) {
					ThemeResourceManager.this.listener.onThemeError(message.arg2, message.arg1);
				}

				break;
			}
		}
	}
}
