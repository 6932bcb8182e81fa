// Stand-in for the device's cameras and microphone (Robolectric's ShadowCamera and ShadowAudioRecord deliver nothing).
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A camera that, while previewing, fills one queued callback buffer about 30 times a second with an NV21 frame (a
 * moving grey ramp) and hands it to the preview callback on the main thread, as a camera opened on a thread without
 * a looper does. Registered in robolectric.properties; install() gives the device its back and front camera, their
 * 480p profile, a torch, a microphone and mounted external storage
 * with 2 GB free.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
	private static final int FRAME_MILLIS = 33;
	private static final int MIC_RATE = 44100;

	private final ArrayDeque<byte[]> buffers = new ArrayDeque<byte[]>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile Thread frames;

	/** Called by the host before the app starts. */
	public static void install() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		int[][] cameras = { { Camera.CameraInfo.CAMERA_FACING_BACK, 90 }, { Camera.CameraInfo.CAMERA_FACING_FRONT, 270 } };
		for (int id = 0; id < cameras.length; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = cameras[id][0];
			info.orientation = cameras[id][1];
			ShadowCamera.addCameraInfo(id, info);
			ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
					30, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, MIC_RATE, 1));
		}
		FeatureInfo torch = new FeatureInfo();
		torch.name = PackageManager.FEATURE_CAMERA_FLASH;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(torch);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private long sample;

			/** Blocks for as long as the requested bytes take to record, and returns a quiet 440 Hz tone. */
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size / 2 * 1000L / MIC_RATE);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = offset; i + 1 < offset + size; i += 2) {
					short value = (short) (2000 * Math.sin(2 * Math.PI * 440 * sample++ / MIC_RATE));
					data[i] = (byte) value;
					data[i + 1] = (byte) (value >> 8);
				}
				return size;
			}
		});
	}

	@Implementation
	protected void addCallbackBuffer(byte[] buffer) {
		super.addCallbackBuffer(buffer);
		synchronized (buffers) {
			buffers.add(buffer);
		}
	}

	@Implementation
	protected void startPreview() {
		super.startPreview();
		final Camera.Size size = getParameters().getPreviewSize();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int count = 0; frames == Thread.currentThread(); count++) {
					final byte[] buffer;
					synchronized (buffers) {
						buffer = buffers.poll();
					}
					if (buffer != null && buffer.length >= size.width * size.height * 3 / 2) {
						for (int i = 0; i < size.width * size.height; i++) {
							buffer[i] = (byte) ((i % size.width + count * 8) & 0xff);
						}
						java.util.Arrays.fill(buffer, size.width * size.height, buffer.length, (byte) 128);
						main.post(new Runnable() {
							@Override
							public void run() {
								if (isPreviewing()) {
									invokePreviewCallback(buffer);
								}
							}
						});
					}
					try {
						Thread.sleep(FRAME_MILLIS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "CameraStandIn");
		frames = thread;
		thread.setDaemon(true);
		thread.start();
	}

	@Implementation
	protected void stopPreview() {
		frames = null;
		synchronized (buffers) {
			buffers.clear();
		}
		super.stopPreview();
	}

	@Implementation
	protected void release() {
		stopPreview();
		super.release();
	}
}
