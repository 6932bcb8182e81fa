/*
 * Plain holder for one local media item: its id, duration, path, resolution, folder and type, plus
 * a selection flag. It has no JSON annotations and implements no marker interface, so it is filled
 * and read only through its setters and getters.
 */
package cn.com.prinofen.mvclip.protocol.models;

public class MediaModel {
	private long id;
	private long duration;
	private String path;
	private String resolution;
	private String folder;
	private String type;

	/**
	 * Starts false; only setSelected changes it.
	 */
	private boolean isSelected;

	public MediaModel() {
	}

	public long getDuration() {
		return duration;
	}

	public String getFolder() {
		return folder;
	}

	public long getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getResolution() {
		return resolution;
	}

	public String getType() {
		return type;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setType(String type) {
		this.type = type;
	}

}
