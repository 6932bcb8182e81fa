/*
 * Holds the resumable flag and expected content length, which the caller sets before reading, for
 * use by subclasses' entity readers.
 */
package com.renrelor.response;

public abstract class AbstractResponseHandler<T> implements EntityReader<T> {
	protected boolean resumable;
	protected long contentLength;

	public final void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public final void setResumable(boolean resumable) {
		this.resumable = resumable;
	}

}
