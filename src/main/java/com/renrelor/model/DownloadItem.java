/*
 * Holds a download's url, name and target file, fixed at construction, plus a byte array that
 * callers attach later through setData; the data stays null until then.
 */
package com.renrelor.model;

import java.io.File;

/**
 * The downloaded Item with an url,name and a file
 * 
 */
public final class DownloadItem {
	private File file;
	private byte[] data;
	private String url, name;

	public DownloadItem(String url, String name, File file) {
		this.url = url;
		this.name = name;
		this.file = file;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	public final byte[] getData() {
		return data;
	}

	public final File getFile() {
		return file;
	}

	public final String getUrl() {
		return url;
	}

	public final String getName() {
		return name;
	}
}
