package cn.com.prinofen.mvclip.protocol.models;

/**
 * Latest app version from get/version: code and name to compare with the installed package, the
 * text shown in the update dialog and the download URL.
 */
public class VersionInfo extends BaseSeaMonsterModel {

	private int versionCode;
	private String versionName;
	private String info;
	private String url;

	public String getInfo() {
		return info;
	}

	public String getUrl() {
		return url;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
