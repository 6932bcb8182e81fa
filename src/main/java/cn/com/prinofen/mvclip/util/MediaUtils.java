/*
 * Static helpers for video publishing and small saved settings. Video size, length and bitrate are
 * read with MediaMetadataRetriever. Missing values fall back to those stored in project_pref by
 * saveVideoSizeAndBitrate, and the results are packed into the Bundle that opens
 * VideoPublishFragmentActivity. The selected VideoLabel is shared state on the account manager's
 * label handler: launchActivity sets it and openVideoPublish reads it. The remaining methods read
 * and write flags and ids in project_pref, home_page_pref and appguide_pref, and the preference
 * writers that return a boolean always return true, ignoring what commit reports.
 */
package cn.com.prinofen.mvclip.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.prinofen.mvclip.activity.VideoPublishFragmentActivity;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class MediaUtils {

	/**
	 * Returns width and height as text such as 1280x720. It returns null before API 10 or when
	 * either value can't be read, because a missing value makes Integer.valueOf throw and the
	 * catch leaves resolution null.
	 */
	public static String getVideoResolution(String path) {
		String resolution = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {

			MediaMetadataRetriever media = new MediaMetadataRetriever();
			try {
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					media.setDataSource(path);
				}

				int width = Integer.valueOf(media
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				int height = Integer.valueOf(media
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

				resolution = String.valueOf(width) + "x"
						+ String.valueOf(height);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			} finally {
				try {
					media.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return resolution;
	}

	/**
	 * Fallback bitrate of 46000 * 90 / 100 = 41400, used when neither the file nor project_pref
	 * gives one.
	 */
	private static int defaultBitrate = 46000 * 90 / 100;



	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static void openVideoPublish(final Activity activity, String oPath,
			String path, long createTime, String label, String videoDescription) {
		if (oPath != null && oPath.startsWith("file://")) {
			oPath = oPath.substring(7);
		}

		boolean bFromDraft = true;
		// A positive createTime means the video comes from a draft; otherwise the current time is
		// used and from_draft is false.
		if (createTime <= 0l) {
			bFromDraft = false;
			createTime = System.currentTimeMillis();
		}

		int width = 0;
		int height = 0;
		int duration = 0;
		int bitrate = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			try {
				// path is preferred when its file exists, else oPath is read; if both are empty no
				// source is set, and the reads below end in the catch, leaving zeros.
				if (!TextUtils.isEmpty(path)) {
					if (new File(path).exists()) {
						media.setDataSource(path);
					} else {
						media.setDataSource(oPath);
					}
				} else if (!TextUtils.isEmpty(oPath)) {
					media.setDataSource(oPath);
				}

				width = Integer
						.valueOf(media
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				height = Integer
						.valueOf(media
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				duration = Integer.valueOf(media
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

				bitrate = Integer
						.valueOf(media
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			} finally {
				try {
					media.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// A missing dimension falls back to the saved project_video_size for both sides, so the
		// fallback video is square.
		if (height == 0 || width == 0) {
			height = activity.getSharedPreferences("project_pref",
					Context.MODE_PRIVATE).getInt("project_video_size", 0);
			width = height;
		}

		if (bitrate == 0) {
			bitrate = activity.getSharedPreferences("project_pref",
					Context.MODE_PRIVATE).getInt("project_video_birate",
					defaultBitrate);
		}

		Intent intent = new Intent(activity, VideoPublishFragmentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		bundle.putString("orignpath", oPath);
		bundle.putInt("piexlw", width);
		bundle.putInt("piexlh", height);
		bundle.putInt("bitrate", bitrate);
		bundle.putLong("createTime", createTime);
		// Duration is in milliseconds and sent as whole seconds, e.g. 12500 becomes 12; an
		// unreadable duration is sent as 4.
		bundle.putInt("length", duration > 0 ? duration / 1000 : 4);
		bundle.putBoolean("from_draft", bFromDraft);

		// Reads the shared selected label, the one launchActivity stores.
		VideoLabel parcelable = AppContext.getInstance().getAccountManager()
				.getLabelHandler().getSelectedLabel();
		bundle.putParcelable("video_label", parcelable);

		if (!TextUtils.isEmpty(videoDescription)) {
			bundle.putString("videoDescription", videoDescription);
		}

		if (!TextUtils.isEmpty(label)) {
			bundle.putString("EDITITEM", label);
		}

		intent.putExtras(bundle);
		// Request code 22 identifies this result in the caller's onActivityResult.
		activity.startActivityForResult(intent, 22);

	}


	/**
	 * Writes the same home_page_id key as saveBackgroundImageId, which getBackgroundImageId reads.
	 */
	public static void saveBackgroundViewId(Context context, int id) {
		context.getSharedPreferences("home_page_pref",
				Context.MODE_PRIVATE).edit()
				.putInt("home_page_id", id).commit();
	}

	public static void launchActivity(Context context, final Class<? extends Activity> activityClass,
			VideoLabel label) {
		AppContext.getInstance().getAccountManager().getLabelHandler()
				.setSelectedLabel(label);
		context.startActivity(new Intent(context, activityClass));
	}

	public static boolean clearProjectInfo(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"project_pref", Context.MODE_PRIVATE).edit();
		// The two entries are set to empty strings rather than removed, so a getString on them
		// returns an empty string, not the caller's default.
		editor.putString("project_id", "");
		editor.putString("project_video_des", "");
		editor.commit();

		return true;
	}

	public static boolean saveVideoSizeAndBitrate(Context context, int size,
			int bitrate) {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					"project_pref", Context.MODE_PRIVATE).edit();
			// openVideoPublish reads these two keys, spelled as here, when the file gives no size
			// or bitrate.
			editor.putInt("project_video_size", size);
			editor.putInt("project_video_birate", bitrate);
			editor.commit();

		return true;
	}

	public static boolean saveProjectId(Context context, String projectId) {

		SharedPreferences.Editor editor = context.getSharedPreferences(
				"project_pref", Context.MODE_PRIVATE).edit();
		editor.putString("project_id", projectId);
		editor.commit();

		return true;
	}

	public static boolean saveBitmap(String filePath, Bitmap bitmap) {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		DataOutputStream dos = null;

		try {
			fos = new FileOutputStream(filePath);
			bos = new BufferedOutputStream(fos, 1024 * 4);
			dos = new DataOutputStream(bos);

			// Writes JPEG at quality 100; a null bitmap throws NullPointerException, which is
			// caught and also returns false.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, dos)) {
				return false;
			}
			dos.close();
		} catch (IOException e) {

			return false;
		} catch (NullPointerException e) {

			return false;
		} finally {
			try {
				fos.close();
			} catch (Throwable t) {
			}
			try {
				bos.close();
			} catch (Throwable t) {
			}
			try {
				dos.close();
			} catch (Throwable t) {
			}
		}

		return true;
	}


	public static boolean isFirstStart(final Context context) {
		// Defaults to true until setFirstStartDone writes false.
		return context.getSharedPreferences("appguide_pref",
				Context.MODE_PRIVATE).getBoolean("isFirstStart", true);
	}

	public static boolean saveBackgroundImageId(Context context, int pageId) {

		SharedPreferences.Editor editor = context.getSharedPreferences(
				"home_page_pref", Context.MODE_PRIVATE).edit();
		editor.putInt("home_page_id", pageId);
		editor.commit();

		return true;
	}

	public static void setFirstStartDone(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"appguide_pref", Context.MODE_PRIVATE).edit();
		editor.putBoolean("isFirstStart", false);
		editor.commit();

	}

	public static int getBackgroundImageId(Context context) {
		return context.getSharedPreferences("home_page_pref",
				Context.MODE_PRIVATE).getInt("home_page_id", 0);
	}

}
