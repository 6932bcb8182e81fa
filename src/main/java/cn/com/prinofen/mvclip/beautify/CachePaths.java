/*
 * Builds directory paths under a root taken from AppContext's video effects dir plus "/". The root
 * is computed on first use and cached in a static field, and every other path appends fixed
 * subfolders to it, such as the theme, filter, frame and watermark folders under videoeffects.
 */
package cn.com.prinofen.mvclip.beautify;

import cn.com.prinofen.mvclip.common.AppContext;

public final class CachePaths {

	/**
	 * Null until the first getRootPath call and never reset afterwards, so later changes to the
	 * effects dir are not picked up.
	 */
	private static String rootPath = null;

	public static String getRootPath() {
		if (rootPath == null) {
			rootPath = AppContext.getInstance().getVideoEffectsDir() + "/";
		}

		return rootPath;
	}

	public static String getBeautifyCachePath() {
		return getRootPath() + "VideoBeautifyCache/";
	}

	/**
	 * Audio cut from the user's music for the soundtrack; created by the caller.
	 */
	public static String getAudioCacheDir() {
		return getBeautifyCachePath() + "audio/";
	}

	public static String getThemeDir() {
		return getRootPath() + "videoeffects/theme/";
	}

	public static String getFilterDir() {
		return getRootPath() + "videoeffects/filter/";
	}

	public static String getBackgroundDir() {
		return getRootPath() + "videoeffects/decorator/frame/";
	}

	public static String getDoodleDir() {
		return getRootPath() + "videoeffects/decorator/watermark/";
	}
}
