// Stand-in for the native recorder behind MediaRecorder (the "convert" .so is not available here).
package com.renrelor.video.standin;

import com.renrelor.video.record.MediaRecorder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A Robolectric shadow that records a clip as a small MP4 at the file given to start: each pushed NV21 frame becomes
 * a JPEG sample (its luma, cropped to the output size around the centre) timed by when it arrived, and the pushed
 * 16-bit mono samples become a 44.1 kHz PCM track. The file is written when the clip is stopped or closed.
 */
@Implements(MediaRecorder.class)
public class ShadowMediaRecorder {
	private static final int AUDIO_RATE = 44100;

	private int outWidth = 480, outHeight = 480, rotation;
	private String dest;
	private long lastFrameNanos;
	private final List<byte[]> frames = new ArrayList<byte[]>();
	private final List<Long> frameMillis = new ArrayList<Long>();
	private final List<byte[]> audio = new ArrayList<byte[]>();

	@Implementation
	protected int getNativeMediaRecorder() {
		return 1;
	}

	/** Called as VideoRecordActivity does: preview size, rotation, camera id, then the output size. */
	@Implementation
	protected synchronized void initMediaRecorder(int nativeObject, int previewWidth, int previewHeight, int rotation,
			int cameraId, int outWidth, int outHeight) {
		this.rotation = rotation;
		this.outWidth = outWidth > 0 ? outWidth : previewWidth;
		this.outHeight = outHeight > 0 ? outHeight : previewHeight;
	}

	@Implementation
	protected synchronized int startRecord(int nativeObject, String destPath) {
		close();
		dest = destPath;
		lastFrameNanos = 0;
		return 0;
	}

	@Implementation
	protected synchronized void pushYuvFrame(int nativeObject, byte[] data, int width, int height) {
		if (dest == null || data == null || data.length < width * height) {
			return;
		}
		long now = System.nanoTime();
		if (lastFrameNanos != 0) {
			frameMillis.set(frameMillis.size() - 1, Math.max(1, (now - lastFrameNanos) / 1000000));
		}
		lastFrameNanos = now;
		int w = Math.min(outWidth, width), h = Math.min(outHeight, height);
		int left = (width - w) / 2, top = (height - h) / 2;
		BufferedImage luma = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < h; y++) {
			luma.getRaster().setDataElements(0, y, w, 1, java.util.Arrays.copyOfRange(data, (top + y) * width + left,
					(top + y) * width + left + w));
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		try {
			ImageIO.write(luma, "jpg", jpeg);
		} catch (IOException e) {
			return;
		}
		frames.add(jpeg.toByteArray());
		frameMillis.add(33L);
	}

	@Implementation
	protected synchronized void pushShortAudio(int nativeObject, short[] data, int size) {
		byte[] bytes = new byte[size * 2];
		for (int i = 0; i < size; i++) {
			bytes[2 * i] = (byte) data[i];
			bytes[2 * i + 1] = (byte) (data[i] >> 8);
		}
		pushByteAudio(nativeObject, bytes, size);
	}

	/** size counts 16-bit samples, so it covers size * 2 bytes. */
	@Implementation
	protected synchronized void pushByteAudio(int nativeObject, byte[] data, int size) {
		if (dest != null) {
			audio.add(java.util.Arrays.copyOf(data, Math.min(data.length, size * 2)));
		}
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

	/** Writes the clip in progress, if any; a clip that got no frame and no sound stays an empty file. */
	private void close() {
		if (dest == null) {
			return;
		}
		long[] durations = new long[frameMillis.size()];
		for (int i = 0; i < durations.length; i++) {
			durations[i] = frameMillis.get(i);
		}
		long[] audioDurations = new long[audio.size()];
		for (int i = 0; i < audioDurations.length; i++) {
			audioDurations[i] = audio.get(i).length / 2;
		}
		StandInMp4.write(StandInMedia.file(dest), outWidth, outHeight, rotation, frames, durations, AUDIO_RATE, audio,
				audioDurations);
		dest = null;
		frames.clear();
		frameMillis.clear();
		audio.clear();
	}
}
