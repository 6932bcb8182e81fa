/*
 * Holds one effect entry's settings as plain fields with accessors: title, preview and audio
 * paths, category, applicability, sort index, layer and position. It has no logic beyond storing
 * and returning these values.
 */
package cn.com.prinofen.mvclip.beautify;

import android.graphics.Bitmap;

public final class EffectInfo {
	/**
	 * Static, so this one reference is shared by every caller that assigns or reads it.
	 */
	public static EffectInfo current;

	/**
	 * Defaults: categoryType is 1; applicability, sortIndex and index are -1; layer is 0. Callers
	 * read these values until a setter runs.
	 */
	private int categoryType = 1;

	private String title;
	private String previewPath;
	private String audioPath;
	private String configPath;
	private int mode = 0;
	private int state = 0;
	private int index = -1;
	private Bitmap bitmap;
	private int position;
	private int applicability = -1;
	private int sortIndex = -1;
	private int layer = 0;

	/**
	 * Returns bitmap; no method in this class assigns it.
	 */
	public final Bitmap getBitmapEffect() {
		return bitmap;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}

	public final int getCategoryType() {
		return categoryType;
	}

	public final void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}

	public final void setApplicability(int applicability) {
		this.applicability = applicability;
	}

	public final String getTitle() {
		return title;
	}

	public final void setConfigPath(String configPath) {
		this.configPath = configPath;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final String getPreviewPath() {
		return previewPath;
	}

	public final void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public final void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public final int getApplicability() {
		return applicability;
	}

	public final void setLayer(int layer) {
		this.layer = layer;
	}

	public final String getAudioPath() {
		return audioPath;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final int getSortIndex() {
		return sortIndex;
	}

	public final int getLayer() {
		return layer;
	}

	public final int getPosition() {
		return position;
	}

}
