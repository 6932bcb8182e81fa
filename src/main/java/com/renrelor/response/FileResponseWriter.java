/*
 * Writes a response body straight into a given file and reports progress to a download listener
 * under a fixed progress id. Without a stream handler it copies in 512-byte chunks; with one, the
 * handler turns the stream into a byte array that is written in one go. A positive resume offset
 * switches the file to append mode and seeds progress, so counts include the bytes already on
 * disk.
 */
package com.renrelor.response;

import com.renrelor.error.PlainException;
import com.renrelor.error.ServerException;
import com.renrelor.model.DownloadStatus;
import com.renrelor.signing.DownloadContext;
import com.renrelor.signing.RequestContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;

public final class FileResponseWriter extends AbstractResponseHandler<Object> {
	private DownloadContext listener;
	private boolean resuming;
	private long resumeOffset;
	private File file;
	private int progressId;
	private StreamHandler streamHandler;

	public FileResponseWriter(File file, DownloadContext listener,
			StreamHandler streamHandler, int progressId) {
		this.file = file;
		this.listener = listener;
		this.progressId = progressId;
		this.streamHandler = streamHandler;
	}

	/**
	 * Writes the stream to the target file, appending when resuming, and
	 * reports progress to the listener.
	 */
	private File writeStream(InputStream stream) throws IOException {
		FileOutputStream fos = null;
		try {
			// The append flag follows resuming, so a fresh download truncates the file.
			fos = new FileOutputStream(file, resuming);
			if (contentLength == 0) {
				// When no length was set, available() gives only an estimate of the bytes readable
				// without blocking, which may be less than the whole body.
				contentLength = stream.available();
			}

			if (streamHandler == null) {
				byte[] buffer = new byte[512];
				int length = 0;

				DownloadStatus status = new DownloadStatus(contentLength);
				if (resuming) {
					status.setReceivedSize(resumeOffset);
					// Example: resuming at offset 1000 with 4000 bytes expected gives a total of
					// 5000 and a first report of 1000 received, before any new byte arrives.
					status.setTotalSize(contentLength + resumeOffset);
					if (listener != null) {
						listener.onProgress(progressId, status);
					}
				}
				while ((length = (stream.read(buffer))) != -1) {
					fos.write(buffer, 0, length);
					status.addReceived(length);
					if (listener != null) {
						listener.onProgress(progressId, status);
					}
				}
			} else {
				byte[] buffer = streamHandler.handleStream(stream,
						contentLength);
				if (buffer != null) {
					fos.write(buffer);
					// Progress here is a single report sized to the returned array, not to the
					// expected length.
					DownloadStatus status = new DownloadStatus(buffer.length);
					status.addReceived(buffer.length);
					if (listener != null) {
						listener.onProgress(progressId, status);
					}
				}
			}
			fos.flush();
			fos.close();
		} finally {
			// Closing again in finally covers an exception thrown mid-copy; the input stream is
			// closed in every case.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	private File readFile(HttpEntity entity) throws PlainException,
			ServerException {
		try {
			return writeStream(entity.getContent());
		} catch (IOException e) {
			throw new ServerException(3005, e);
		}
	}

	private File readGzipFile(HttpEntity entity) throws PlainException,
			ServerException {
		File ret = null;
		try {
			// For gzip, the entity length is the compressed size, while the stream yields
			// decompressed bytes, so the length is passed as unknown.
			contentLength = -1;
			ret = writeStream(new GZIPInputStream(entity.getContent()));
		} catch (IOException e) {
			throw new ServerException(3005, e);
		}
		return ret;
	}

	public final long getLength() {
		return file != null ? file.length() : 0;
	}

	@Override
	public final Object read(HttpEntity entity, RequestContext<?> context)
			throws PlainException, ServerException {
		return readFile(entity);
	}

	@Override
	public final Object readGzip(HttpEntity entity, RequestContext<?> context)
			throws PlainException, ServerException {
		return readGzipFile(entity);
	}

	public final void setResumeOffset(long offset) {
		// Zero or negative disables resuming; the old offset stays but is ignored.
		if (offset > 0) {
			this.resuming = true;
			this.resumeOffset = offset;
		} else {
			this.resuming = false;
		}
	}

}
