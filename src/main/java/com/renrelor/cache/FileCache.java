package com.renrelor.cache;

import com.renrelor.signing.DownloadContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files kept under one cache folder, addressed by paths relative to it.
 */
public interface FileCache {

	/**
	 * The sub-folder dir of the cache, created when missing.
	 */
	public File getDirectory(String dir);

	public File getFile(String path);

	/**
	 * Writes the stream to path, replacing what was there.
	 */
	public File save(String path, InputStream in) throws IOException;

	/**
	 * Writes the stream to path, appending to the rangeStart bytes already there when resumable,
	 * and reports DownloadStatus progress (with length as the size of the rest) under progressId.
	 */
	public File saveStream(String path, int progressId, InputStream in, long length,
			boolean resumable, long rangeStart, DownloadContext context) throws IOException;

	/**
	 * Bytes held by the cache.
	 */
	public long getSize();

	/**
	 * Deletes every cached file.
	 */
	public void clear();
}
