// Stand-in for the native "convert" library behind VideoConvert (its .so is not available here).
package com.renrelor.video.standin;

import android.view.Surface;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.util.Matrix;
import com.renrelor.video.jniinterface.VideoConvert;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * A Robolectric shadow that writes each output in its plainest form (a copy of the input, or a grey JPEG) and
 * reports progress.
 */
@Implements(VideoConvert.class)
public class ShadowVideoConvert {
	private static final int THUMB_SIZE = 96;
	private static volatile boolean cancelled;
	private static final Object scene = new Object();
	private static boolean sceneStopped;

	@RealObject
	private VideoConvert realConvert;

	/** Copies the first input that exists (a source video, else a photo) to userDefine, the output path. */
	@Implementation
	protected void convert(String userDefine, String JSFunctionDefine, String strVshName, String strEffectName,
			String[] strJSONName, String[] strJSONContent, long msec2Run, int top, int left) {
		cancelled = false;
		String input = firstFile(strJSONName);
		if (input == null) {
			input = firstFile(strJSONContent);
		}
		for (int percent = 0; percent < 100; percent += 25) {
			if (cancelled) {
				return;
			}
			realConvert.updateVideoProcessingPercent(percent);
		}
		if (input != null && userDefine != null && StandInMedia.copy(input, userDefine)) {
			realConvert.updateVideoProcessingPercent(100);
		}
	}

	@Implementation
	protected void cancel_convert() {
		cancelled = true;
	}

	@Implementation
	protected int crop(String sourcePath, String destPath, int top, int left, int width) {
		if (!StandInMedia.copy(sourcePath, destPath)) {
			return -1;
		}
		VideoConvert.updateVideoCropProcessingPercent(100);
		return 0;
	}

	@Implementation
	protected int audio_cut(String src, String dest, int startTime, int endTime) {
		return StandInMedia.copy(src, dest) ? 0 : -1;
	}

	@Implementation
	protected void retrieve_thumb_image(String src, String dest) {
		StandInMedia.writeJpeg(dest, THUMB_SIZE, THUMB_SIZE);
	}

	/** Writes count thumbnails of src into the folder destDir, reporting each with its index. */
	@Implementation
	protected void generate_jpeg(String src, String destDir, int count) {
		String name = StandInMedia.file(src).getName();
		for (int i = 0; i < count; i++) {
			String path = new File(StandInMedia.file(destDir), name + "_" + i + ".jpg").getAbsolutePath();
			if (StandInMedia.writeJpeg(path, THUMB_SIZE, THUMB_SIZE)) {
				VideoConvert.getVideoThumbnailsCallback(i, path);
			}
		}
	}

	/** Reads the rotation from the first track header of an MP4 that holds one; 0 otherwise. */
	@Implementation
	protected int retrieve_rotate_information(String src) {
		try {
			IsoFile iso = new IsoFile(StandInMedia.file(src).getPath());
			try {
				for (TrackBox track : iso.getMovieBox().getBoxes(TrackBox.class)) {
					Matrix m = track.getTrackHeaderBox().getMatrix();
					if (Matrix.ROTATE_90.equals(m)) {
						return 90;
					} else if (Matrix.ROTATE_180.equals(m)) {
						return 180;
					} else if (Matrix.ROTATE_270.equals(m)) {
						return 270;
					}
				}
			} finally {
				iso.close();
			}
		} catch (Exception e) {
			// not an MP4 the parser reads: no rotation
		}
		return 0;
	}

	/** Plays for msec2Run ms or until stop_scene: state 1 (playing), then 3 (stopped). */
	@Implementation
	protected static void play_scene(Surface sur, String userDefine, String strVshName, String strEffectName,
			String[] strJSONName, String[] strJSONContent, boolean loop, long msec2Run, int top, int left) {
		synchronized (scene) {
			sceneStopped = false;
		}
		VideoConvert.updateVideoPlayState(VideoConvert.VIDEO_STATUS_PLAYING);
		long end = System.currentTimeMillis() + msec2Run;
		synchronized (scene) {
			long remaining;
			while (!sceneStopped && (remaining = end - System.currentTimeMillis()) > 0) {
				try {
					scene.wait(remaining);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		VideoConvert.updateVideoPlayState(VideoConvert.VIDEO_STATUS_STOP);
	}

	@Implementation
	protected static void stop_scene() {
		synchronized (scene) {
			sceneStopped = true;
			scene.notifyAll();
		}
	}

	private static String firstFile(String[] paths) {
		if (paths != null) {
			for (String path : paths) {
				if (path != null && StandInMedia.file(path).isFile()) {
					return path;
				}
			}
		}
		return null;
	}
}
