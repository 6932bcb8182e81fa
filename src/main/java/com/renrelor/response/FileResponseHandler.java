/*
 * Saves a response body into a file cache under the resource's path. For download contexts it goes
 * through a progress-tracking saveStream call that also gets the resumable flag and range start;
 * otherwise it is a plain save. Gzip bodies are decompressed on the way in. The last saved file is
 * kept so getLength can report its size, and when nothing was read it looks the file up in the
 * cache instead.
 */
package com.renrelor.response;

import com.renrelor.cache.FileCache;
import com.renrelor.error.PlainException;
import com.renrelor.error.ServerException;
import com.renrelor.model.Resource;
import com.renrelor.signing.DownloadContext;
import com.renrelor.signing.RequestContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;

public final class FileResponseHandler extends AbstractResponseHandler<File> {
	private Resource resource;
	private FileCache cache;
	private long rangeStart;
	private int progressId;
	private File file;

	public FileResponseHandler(Resource resource, FileCache cache) {
		this.resource = resource;
		this.cache = cache;
	}

	private File writeStream(InputStream stream, long entityLength,
			DownloadContext context) throws IOException {
		File file;
		// A positive entity length is passed on and also stored as the resource timestamp;
		// otherwise the caller-set contentLength is used, which is -1 after a gzip read.
		if (entityLength > 0) {
			resource.setTimestamp(entityLength);
			file = cache.saveStream(resource.getPath(), progressId,
					stream, entityLength, resumable, rangeStart, context);
		} else {
			resource.setTimestamp(0);
			file = cache.saveStream(resource.getPath(), progressId,
					stream, contentLength, resumable, rangeStart, context);
		}
		return file;
	}

	private File readFile(HttpEntity entity, RequestContext<?> context)
			throws PlainException, ServerException {
		try {
			file = null;
			if (context instanceof DownloadContext) {
				file = writeStream(entity.getContent(),
						entity.getContentLength(), (DownloadContext) context);
			} else {
				file = cache.save(resource.getPath(),
						entity.getContent());
			}
			return file;
		} catch (IOException e) {
			// I/O failures, including those from the cache, are reported as server error 3005.
			throw new ServerException(3005, e);
		}
	}

	private File readGzipFile(HttpEntity entity, RequestContext<?> context)
			throws PlainException, ServerException {
		file = null;
		try {
			if (context instanceof DownloadContext) {
				// For gzip, the entity length is the compressed size, while the stream yields
				// decompressed bytes, so the length is passed as unknown.
				contentLength = -1;
				file = writeStream(new GZIPInputStream(entity.getContent()),
						-1, (DownloadContext) context);
			} else {
				file = cache.save(resource.getPath(), new GZIPInputStream(
						entity.getContent()));
			}
		} catch (IOException e) {
			throw new ServerException(3005, e);
		}
		return file;
	}

	public final long getLength() {
		if (file == null) {
			// Falls back to the cached file for the path when no read has happened on this
			// handler.
			file = cache.getFile(resource.getPath());
		}
		return file.length();
	}

	@Override
	public final File read(HttpEntity entity, RequestContext<?> context)
			throws PlainException, ServerException {
		return readFile(entity, context);
	}

	@Override
	public final File readGzip(HttpEntity entity, RequestContext<?> context)
			throws PlainException, ServerException {
		return readGzipFile(entity, context);
	}

	/**
	 * Byte offset where a ranged download resumes, handed to saveStream together with the
	 * resumable flag.
	 */
	public final void setRangeStart(long pos) {
		this.rangeStart = pos;
	}

	public final void setProgressId(int progressId) {
		this.progressId = progressId;
	}
}
