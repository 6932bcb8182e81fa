/*
 * Holds the settings for one effect scene (material directory, XML path, extra paths, audio flag,
 * length and size) and hands them with this view's drawing surface to the shared VideoConvert
 * instance for playback. Registering itself as the holder callback lets later surface size changes
 * reach the converter. Set the fields before calling playScene, because its worker thread reads
 * them when it runs.
 */
package com.renrelor.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renrelor.video.jniinterface.VideoConvert;

public class VideoSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {
	private Surface surface;
	Context context;
	private boolean audioEnabled;
	private long length;
	private int width;
	private int height;
	private String[] extraPaths;
	private String[] extraNames;
	private String xmlPath;
	private String materialDir;
	private String sceneDir;
	private String cacheDir;

	public VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Audio stays on unless setPlayParams turns it off.
		audioEnabled = true;
		this.extraPaths = null;
		this.extraNames = null;
		this.xmlPath = null;
		this.materialDir = null;
		this.sceneDir = null;
		this.cacheDir = null;

		this.context = context;
		getHolder().addCallback(this);
	}

	public final void clearExtraNames() {
		this.extraNames = null;
	}

	public final void setXmlPath(String xmlPath) {
		this.xmlPath = xmlPath;
	}

	public final void setPlayParams(boolean audioEnabled, long length, int width,
			int height, VideoConvert.VideoStatusListener listener) {

		this.audioEnabled = audioEnabled;
		// length is scaled and capped at 6000
		this.length = 600L * length;
		// For example, an input of 5 gives 3000, while any input of 10 or more is held at 6000.
		if (this.length > 6000L) {
			this.length = 6000L;
		}
		this.width = width;
		this.height = height;

		VideoConvert.setVideoStatusListener(listener);
	}

	public final void setExtraPaths(String[] extraPaths) {
		// The array is copied, so later edits by the caller don't reach the stored paths; a null
		// or empty array is stored as null.
		if (extraPaths != null && extraPaths.length > 0) {
			this.extraPaths = extraPaths.clone();
		} else {
			this.extraPaths = null;
		}
	}

	public final String getXmlPath() {
		return this.xmlPath;
	}

	public final void setMaterialDir(String materialDir) {
		this.materialDir = materialDir;
	}

	public final String getMaterialDir() {
		return this.materialDir;
	}

	public final void playScene() {
		// Any running scene is torn down first, and the 100 ms pause comes before the new one
		// starts; an interrupt is only logged and play goes on.
		VideoConvert.getInstance(context).videoEffectDestroyScene();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				Surface surface = getHolder().getSurface();
				// If the surface is missing or not yet valid, the thread ends without playing
				// anything.
				if (surface != null && surface.isValid()) {
					Log.d("===========", "play scene, materialdir: " + materialDir
							+ ", xmlpath: " + xmlPath + ", length:" + length);
					VideoConvert.getInstance(context).videoEffectPlayScene(
							surface, null, materialDir, xmlPath, extraPaths,
							extraNames, audioEnabled, length, width, height);
				}
			}
		}).start();

	}

	public final void destroyScene() {
		VideoConvert.getInstance(context).videoEffectDestroyScene();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Passes the surface's new dimensions straight to the converter.
		VideoConvert.getInstance(context).videoEffectChangeSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.surface = holder.getSurface();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
