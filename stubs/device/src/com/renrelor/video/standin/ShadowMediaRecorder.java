// Stand-in for the native recorder behind MediaRecorder (the "convert" .so is not available here).
package com.renrelor.video.standin;

import com.renrelor.video.record.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A Robolectric shadow that writes every pushed video frame and audio sample, as raw bytes, to the file given to
 * start.
 */
@Implements(MediaRecorder.class)
public class ShadowMediaRecorder {
	private OutputStream out;

	@Implementation
	protected int getNativeMediaRecorder() {
		return 1;
	}

	@Implementation
	protected synchronized int startRecord(int nativeObject, String destPath) {
		close();
		try {
			out = new FileOutputStream(StandInMedia.file(destPath));
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected synchronized void pushYuvFrame(int nativeObject, byte[] data, int width, int height) {
		write(data, data.length);
	}

	@Implementation
	protected synchronized void pushShortAudio(int nativeObject, short[] data, int size) {
		byte[] bytes = new byte[size * 2];
		for (int i = 0; i < size; i++) {
			bytes[2 * i] = (byte) data[i];
			bytes[2 * i + 1] = (byte) (data[i] >> 8);
		}
		write(bytes, bytes.length);
	}

	/** size counts 16-bit samples, so it covers size * 2 bytes. */
	@Implementation
	protected synchronized void pushByteAudio(int nativeObject, byte[] data, int size) {
		write(data, Math.min(data.length, size * 2));
	}

	@Implementation
	protected synchronized void closeFile(int nativeObject) {
		close();
	}

	@Implementation
	protected synchronized void closeAllFiles(int nativeObject) {
		close();
	}

	@Implementation
	protected synchronized void stopRecord(int nativeObject) {
		close();
	}

	@Implementation
	protected synchronized void finalizeMediaRecorder(int nativeObject) {
		close();
	}

	private void write(byte[] data, int length) {
		if (out != null) {
			try {
				out.write(data, 0, length);
			} catch (IOException e) {
				close();
			}
		}
	}

	private void close() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				// the file stays as far as it was written
			}
			out = null;
		}
	}
}
