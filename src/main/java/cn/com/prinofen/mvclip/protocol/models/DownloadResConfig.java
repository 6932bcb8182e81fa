/*
 * Holds one downloadable resource configuration that fastjson fills through the annotated setters.
 * Most JSON keys match the field names, but "configXml" feeds configXMLName and "icon" feeds
 * iconUrl. Each object can carry child configurations in data, so a parsed response forms a tree
 * of this same type. The tostring method renders that tree for debugging: it prints this node's
 * fields and then hands data to appendData, which walks the children depth first.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.renrelor.model.ModelMarker;

import java.util.Arrays;

/**
 * 
 * 下载资源配置文件
 * 
 * 包含重复的资源配置文件
 * 
 */
public class DownloadResConfig implements ModelMarker {
	private int id;
	private String name;
	private String version;
	private String iconUrl;
	private String description;
	private int applicability;
	private int index;
	private String configXMLName;
	private String musicName, watermarkIcon;
	private String resourceName, pictureToString, videoToString;
	/** [{},{},{}] */
	private DownloadResConfig[] data;

	/**
	 * Walks the child array depth first, printing each child and then its own children before the
	 * next sibling. The index in "data[i]" is the position within the immediate parent array. For
	 * example, two children that each hold one child print as data[0], data[0], data[1], data[0].
	 * A null or empty array appends nothing, which ends the recursion.
	 */
	private void appendData(DownloadResConfig[] data, StringBuilder sb) {
		if (data != null && data.length > 0) {
			for(int i = 0; i < data.length; i++){
				sb.append("data["+i+"] = " + data[i].toparamstring() + "; \n");
				appendData(data[i].data, sb);
			}
		}
	}

	/**
	 * Builds one line listing this node's scalar fields, with null strings printed as "null". It
	 * leaves out pictureToString, videoToString and the children.
	 */
	private String toparamstring() {
		String sb = "id = " + id + "; ";
		sb += "index = " + index + "; ";
		sb += "name = " + name + "; ";
		sb += "version = " + version + "; ";
		sb += "iconUrl = " + iconUrl + "; ";
		sb += "resourceName = " + resourceName + "; ";
		sb += "description = " + description + "; ";
		sb += "configXMLName = " + configXMLName + "; ";
		sb += "musicName = " + musicName + "; ";
		sb += "watermarkIcon = " + watermarkIcon + "; ";
		sb += "applicability = " + applicability + "; ";
		sb += "\n";

		return sb;
	}

	public int getApplicability() {
		return applicability;
	}

	public String getConfigXMLName() {
		return configXMLName;
	}

	public DownloadResConfig[] getData() {
		return data;
	}

	public String getDescription() {
		return description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}

	public String getMusicName() {
		return musicName;
	}

	public String getName() {
		return name;
	}

	public String getPictureToString() {
		return pictureToString;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getVersion() {
		return version;
	}

	public String getVideoToString() {
		return videoToString;
	}

	public String getWatermarkIcon() {
		return watermarkIcon;
	}

	@JSONField(name = "applicability")
	public void setApplicability(int applicability) {
		this.applicability = applicability;
	}

	@JSONField(name = "configXml")
	public void setConfigXMLName(String configXMLName) {
		this.configXMLName = configXMLName;
	}

	@JSONField(name = "data")
	public void setData(DownloadResConfig[] data) {
		// A null or empty array is ignored, so any earlier children stay in place. Only the array
		// is copied; the child objects are still shared with the caller's array.
		if (data != null && data.length > 0) {
			this.data = new DownloadResConfig[data.length];
			this.data = Arrays.copyOf(data, data.length);
		}
	}

	@JSONField(name = "description")
	public void setDescription(String description) {
		this.description = description;
	}

	@JSONField(name = "icon")
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@JSONField(name = "id")
	public void setId(int id) {
		this.id = id;
	}

	@JSONField(name = "index")
	public void setIndex(int index) {
		this.index = index;
	}

	@JSONField(name = "musicName")
	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	@JSONField(name = "name")
	public void setName(String name) {
		this.name = name;
	}

	@JSONField(name = "pictureToString")
	public void setPictureToString(String pictureToString) {
		this.pictureToString = pictureToString;
	}

	@JSONField(name = "resourceName")
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	@JSONField(name = "version")
	public void setVersion(String version) {
		this.version = version;
	}

	@JSONField(name = "videoToString")
	public void setVideoToString(String videoToString) {
		this.videoToString = videoToString;
	}

	@JSONField(name = "watermarkIcon")
	public void setWatermarkIcon(String watermarkIcon) {
		this.watermarkIcon = watermarkIcon;
	}

	/**
	 * 
	 * @return 返回调试信息
	 */
	public String tostring() {
		StringBuilder sb = new StringBuilder();
		sb.append( toparamstring() + " \n");
		appendData(data, sb);
		return sb.toString();
	}

}
