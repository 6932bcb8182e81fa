/*
 * Stores cache files on disk under one root folder, which is created on construction and recreated
 * after clear. saveStream copies a stream into a file in 8192-byte chunks. It either replaces the
 * file or appends to a partial download, and reports a DownloadStatus after each chunk. save is
 * the same copy with no progress and no append. getSize and clear walk the folder tree
 * recursively.
 */
package com.renrelor.cache;

import com.renrelor.model.DownloadStatus;
import com.renrelor.signing.DownloadContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * FileCache in the folder baseDir/appFolder/subFolder.
 */
public final class DiskFileCache implements FileCache {
	private final File root;

	public DiskFileCache(File baseDir, String appFolder, String subFolder) {
		root = new File(new File(baseDir, appFolder), subFolder);
		root.mkdirs();
	}

	@Override
	public File getDirectory(String dir) {
		File file = new File(root, dir);
		file.mkdirs();
		return file;
	}

	@Override
	public File getFile(String path) {
		return new File(root, path);
	}

	@Override
	public File save(String path, InputStream in) throws IOException {
		return saveStream(path, 0, in, -1, false, 0, null);
	}

	@Override
	public File saveStream(String path, int progressId, InputStream in, long length,
			boolean resumable, long rangeStart, DownloadContext context) throws IOException {
		File file = getFile(path);
		file.getParentFile().mkdirs();
		// Appending needs both the flag and bytes already present. For example, rangeStart 1000
		// with 4000 bytes left gives a status total of 5000 that starts at 1000 received. A fresh
		// save keeps length as the total, which is -1 when unknown.
		boolean append = resumable && rangeStart > 0;
		DownloadStatus status = new DownloadStatus(append ? length + rangeStart : length);
		if (append) {
			status.setReceivedSize(rangeStart);
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(file, append);
		} catch (IOException e) {
			// The input stream is handed over by the caller, so it is closed here as well when the
			// file cannot be opened.
			try {
				in.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				status.addReceived(n);
				if (context != null) {
					context.onProgress(progressId, status);
				}
			}
		} finally {
			out.close();
			in.close();
		}
		return file;
	}

	@Override
	public long getSize() {
		return size(root);
	}

	private static long size(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		// listFiles returns null for anything that is not a readable directory, and such an entry
		// counts as 0 bytes.
		if (children != null) {
			for (File child : children) {
				total += size(child);
			}
		}
		return total;
	}

	@Override
	public void clear() {
		// The root itself is deleted too, so it is made again for later saves.
		delete(root);
		root.mkdirs();
	}

	private static void delete(File file) {
		// Children are deleted first, because a directory can only be deleted once it is empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
