/*
 * Lets a caller consume a download stream, returning bytes to write.
 */
package com.renrelor.response;

import java.io.InputStream;

public interface StreamHandler {
	public byte[] handleStream(InputStream is, long contentLength);
}
