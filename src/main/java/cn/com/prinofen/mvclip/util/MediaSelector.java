/*
 * A lazily created singleton that scans the MediaStore for images and videos on external storage.
 * It keeps them in insertion-ordered maps keyed by file path, plus per-directory maps that group
 * the same MediaModel objects by parent folder path. Image selection is tracked in selectedPaths
 * and mirrored onto each MediaModel's selected flag. selectImage and unselectImage look up entries
 * that loadImages put in images and imageFolders, so it must run first. Static fields hold the
 * grid column count, the selection cap and a shared Formatter used by formatDuration.
 */
package cn.com.prinofen.mvclip.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.com.prinofen.mvclip.protocol.models.MediaModel;

import java.io.File;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class MediaSelector {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static MediaSelector instance = null;

	/**
	 * formatter writes into formatBuilder, so the builder is emptied before each format or output
	 * would pile up. Both are set only in the constructor, so formatDuration needs getInstance to
	 * have run once.
	 */
	private static Formatter formatter;
	private static StringBuilder formatBuilder;

	/**
	 * Default selection cap and column count; resetLimits restores these values.
	 */
	private static int maxSelectable = 6;

	private static int columnCount = 4;

	/**
	 * 已选择图片
	 * 
	 * key: media path
	 * 
	 * value: boolean
	 */
	private LinkedHashMap<String, Boolean> selectedPaths;

	/**
	 * 图片
	 * 
	 * key: media path
	 * 
	 * value: media
	 */
	private LinkedHashMap<String, MediaModel> images;

	/**
	 * 图片媒体中的文件夹
	 * 
	 * key：文件夹（如sdcard/test）
	 * 
	 * value: key：全路径（如sdcard/test/1.png）， value: media
	 */
	private LinkedHashMap<String, LinkedHashMap<String, MediaModel>> imageFolders;

	/**
	 * 视频
	 * 
	 * key: media path
	 * 
	 * value: media
	 */
	private LinkedHashMap<String, MediaModel> videos;

	/**
	 * 视频媒体中的文件夹
	 * 
	 * key：文件夹（如sdcard/test）
	 * 
	 * value: key：全路径（如sdcard/test/1.avi），value: media
	 */
	private LinkedHashMap<String, LinkedHashMap<String, MediaModel>> videoFolders;
	
	private MediaSelector() {
		this.selectedPaths = new LinkedHashMap<String, Boolean>();
		this.images = new LinkedHashMap<String, MediaModel>();
		this.imageFolders = new LinkedHashMap<String, LinkedHashMap<String, MediaModel>>();
		this.videos = new LinkedHashMap<String, MediaModel>();
		this.videoFolders = new LinkedHashMap<String, LinkedHashMap<String, MediaModel>>();

		MediaSelector.formatBuilder = new StringBuilder();
		MediaSelector.formatter = new Formatter(MediaSelector.formatBuilder,
				Locale.getDefault());
	}

	/**
	 * parameter:millisSeconds,milliseconds to format
	 * 
	 * @param millisSeconds
	 * @return
	 * 
	 *         0:00:00 or 00:00
	 */
	public static String formatDuration(int millisSeconds) {
		// Truncates to whole seconds; e.g. 3,725,000 ms -> 3725 s -> hours 1, minutes 2, seconds 5
		// -> "1:02:05", while 65,000 ms -> "01:05".
		int totalSeconds = millisSeconds / 1000;

		// Any total under one second, including zero or negative input, shows as one second, e.g.
		// 500 ms -> "00:01".
		int seconds = totalSeconds <= 0 ? 1 : totalSeconds % 60;

		int minutes = totalSeconds / 60;
		minutes %= 60;

		int hours = totalSeconds / 3600;

		// Empties the shared buffer; the String returned by toString stays valid when the next
		// call reuses the buffer.
		MediaSelector.formatBuilder.setLength(0);

		// Hours are neither zero-padded nor wrapped, so 25 hours prints as "25:..".
		if (hours > 0) {
			return MediaSelector.formatter.format("%d:%02d:%02d", hours,
					minutes, seconds).toString();
		} else {
			return MediaSelector.formatter.format("%02d:%02d", minutes,
					seconds).toString();
		}
	}

	/**
	 * 重置参数为默认
	 */
	public static void resetLimits() {
		columnCount = 4;
		maxSelectable = 6;
	}

	public static MediaSelector getInstance() {
		if (MediaSelector.instance == null) {
			MediaSelector.instance = new MediaSelector();
		}

		return MediaSelector.instance;
	}

	public static int getMaxSelectable() {
		return maxSelectable;
	}

	public static int getColumnCount() {
		return MediaSelector.columnCount;
	}

	/**
	 * fixed limit , just 6
	 * 
	 * @return
	 */
	public static int getFixedLimit() {
		// A constant, unaffected by resetLimits or maxSelectable.
		return 6;
	}

	/**
	 *  clear select image
	 * 
	 * @param mediaPath
	 */
	public final void unselectImage(String mediaPath) {
		if (this.selectedPaths == null || this.images == null
				|| this.imageFolders == null)
			return;

		// Paths without '/' are ignored because the folder key is the part before the last '/'.
		if (TextUtils.isEmpty(mediaPath) || !mediaPath.contains("/"))
			return;

		// The path leaves the selection even when it is not a loaded image.
		this.selectedPaths.remove(mediaPath);
		MediaModel media = this.images.get(mediaPath);

		if (media == null)
			return;

		media.setSelected(false);
		this.images.put(mediaPath, media);
		// The folder key is the parent directory path, derived the same way as in loadImages; e.g.
		// "/sdcard/test/1.png" -> "/sdcard/test".
		LinkedHashMap folders = (LinkedHashMap) this.imageFolders
				.get(mediaPath.substring(0, mediaPath.lastIndexOf('/')));
		
		MediaModel classfy = (MediaModel) folders.get(mediaPath);
		classfy.setSelected(false);
		folders.put(mediaPath, classfy);
	}

	/**
	 * load all image resource, split group
	 * 
	 * @param context
	 * @return
	 */
	public final boolean loadImages(Context context) {
		if (context == null)
			return false;

		// Columns read: row id, MIME type, bucket display name and absolute file path.
		String[] projection = { "_id", "mime_type", "bucket_display_name",
				"_data" };

		// Reloading discards earlier results and the current selection.
		images.clear();

		selectedPaths.clear();

		imageFolders.clear();

		// Takes only non-empty, non-GIF images, sorted by bucket name and then newest first; the
		// maps keep this insertion order, so each folder's items are newest first.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				"_size > 0 and mime_type != 'image/gif'", null, "bucket_display_name ASC, date_added DESC");

		if (cursor == null) return false;

		int idIndex = cursor.getColumnIndex("_id");
		int mimeTypeIndex = cursor.getColumnIndex("mime_type");
		int displayNameIndex = cursor.getColumnIndex("bucket_display_name");
		int pathIndex = cursor.getColumnIndex("_data");
		
		while (true) {
			LinkedHashMap<String, MediaModel> folderItem;
			if (!cursor.moveToNext())
				break;

			// Rows whose file is no longer on disk are skipped.
			if (!new File(cursor.getString(pathIndex)).exists())
				continue;
			
			MediaModel image = new MediaModel();
			
			image.setId(cursor.getLong(idIndex));
			image.setFolder(cursor.getString(displayNameIndex));
			image.setPath(cursor.getString(pathIndex));
			image.setType(cursor.getString(mimeTypeIndex));
			image.setSelected(false);
			
			this.images.put(cursor.getString(pathIndex), image);
			
			String folderPath = image.getPath().substring(0,
					image.getPath().lastIndexOf('/'));
			
			// A folder's map is created on its first image; putting an existing key again keeps
			// that folder's original position.
			if (this.imageFolders.containsKey(folderPath)) {
				folderItem = this.imageFolders.get(folderPath);
			} else {
				folderItem = new LinkedHashMap<String, MediaModel>();
			}
			
			folderItem.put(image.getPath(), image);
			
			this.imageFolders.put(folderPath, folderItem);
		}
		
		cursor.close();
		
		return true;
	}

	/**
	 * select image
	 * 
	 * @param selectMedia
	 */
	public final void selectImage(String selectMedia) {
		if (this.images == null)
			return;

		if (TextUtils.isEmpty(selectMedia) || !selectMedia.contains("/"))
			return;

		MediaModel media = this.images.get(selectMedia);
		
		if (media == null)
			return;

		media.setSelected(true);
		
		this.images.put(selectMedia, media);
		// The value is always true; isSelected, hasSelection and getSelectedCount look only at the
		// keys.
		this.selectedPaths.put(selectMedia, Boolean.valueOf(true));
		
		LinkedHashMap folder = (LinkedHashMap) this.imageFolders.get(selectMedia.substring(0, selectMedia.lastIndexOf('/')));
		
		MediaModel classfy = (MediaModel) folder.get(selectMedia);
		classfy.setSelected(true);
		folder.put(selectMedia, classfy);
	}

	/**
	 * load all video resource, split group
	 * 
	 * @param context
	 * @return
	 */
	public final boolean loadVideos(Context context) {
		if (context == null)
			return false;

		this.videos.clear();
		this.videoFolders.clear();

		String[] projection = { "_id", "mime_type", "bucket_display_name",
				"_data", "duration", "resolution" };

		// Takes only non-empty videos from 2000 to 60000 ms long, with the same ordering as
		// images.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				"_size > 0 and duration >= 2000  and duration <= 60000", null, "bucket_display_name ASC, date_added DESC");
		
		if (cursor == null) return false;

		int idIndex = cursor.getColumnIndex("_id");
		int mimeTypeIndex = cursor.getColumnIndex("mime_type");
		int displayNameIndex = cursor.getColumnIndex("bucket_display_name");
		int pathIndex = cursor.getColumnIndex("_data");
		int durationIndex = cursor.getColumnIndex("duration");
		int resolutionIndex = cursor.getColumnIndex("resolution");

		MediaModel video;
		
		while (true) {
			LinkedHashMap<String, MediaModel> videoFolderItem;
			if (!cursor.moveToNext())
				break;

			File source = new File(cursor.getString(pathIndex));

			// As with images, rows for missing files are skipped.
			if (!source.exists())
				continue;

			video = new MediaModel();

			video.setId(cursor.getLong(idIndex));
			video.setFolder(cursor.getString(displayNameIndex));
			video.setPath(cursor.getString(pathIndex));
			video.setType(cursor.getString(mimeTypeIndex));
			video.setDuration(cursor.getLong(durationIndex));
			video.setResolution(cursor.getString(resolutionIndex));

			this.videos.put(cursor.getString(pathIndex), video);
			
			String video_path = video.getPath().substring(0, video.getPath().lastIndexOf('/'));
			
			if (this.videoFolders.containsKey(video_path)) {
				videoFolderItem = this.videoFolders.get(video_path);
			} else {
				videoFolderItem = new LinkedHashMap<String, MediaModel>();
			}

			videoFolderItem.put(video.getPath(), video);
			this.videoFolders.put(video_path, videoFolderItem);
		}

		cursor.close();

		return true;
	}

	/**
	 * clear select,images and group
	 */
	public final void clearSelection() {
		// The video maps are left untouched; clearVideos empties only videos, not videoFolders.
		this.images.clear();
		this.selectedPaths.clear();
		this.imageFolders.clear();
	}

	public final boolean isSelected(String path) {
		return this.selectedPaths.get(path) != null;
	}

	public final void clearVideos() {
		this.videos.clear();
	}

	/**
	 * Returns the live internal map, as do the two folder getters below, so caller changes alter
	 * this singleton's state.
	 */
	public final HashMap<String, Boolean> getSelectedMap() {
		return this.selectedPaths;
	}

	public final LinkedHashMap<String, LinkedHashMap<String, MediaModel>> getImageFolders() {
		return this.imageFolders;
	}

	public final LinkedHashMap<String, LinkedHashMap<String, MediaModel>> getVideoFolders() {
		return this.videoFolders;
	}

	public final boolean hasSelection() {
		return !this.selectedPaths.isEmpty();
	}

	public final int getSelectedCount() {
		return this.selectedPaths.size();
	}
}
