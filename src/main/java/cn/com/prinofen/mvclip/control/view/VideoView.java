/*
 * One MediaPlayer at a time is created by openVideo, only once both a path and a surface exist,
 * and each reopen replaces it. The prepared flag guards the calls that need a prepared player;
 * until it is set, targetState and seekWhenPrepared record requests that onPrepared applies in the
 * order outside listener, seek, start. Surface loss and errors clear prepared, so later calls fall
 * back to recording.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a local video file on a TextureView, so frames can be read back with getBitmap. start,
 * pause and seekTo may come before the player is prepared: they are applied once it is. A path set
 * before the surface exists is opened when it appears.
 */
public class VideoView extends TextureView implements TextureView.SurfaceTextureListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final int STATE_IDLE = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSED = 2;

	private MediaPlayer player;
	private Surface surface;
	private String path;
	private boolean prepared;
	/**
	 * onPrepared starts the player only when this is STATE_PLAYING.
	 */
	private int targetState = STATE_IDLE;
	/**
	 * Zero means no pending seek; a later seekTo before preparation overwrites an earlier one.
	 */
	private int seekWhenPrepared;
	private boolean looping;
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnErrorListener errorListener;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setVideoPath(String path) {
		this.path = path;
		// A new path drops the seek recorded for the old one but keeps targetState, so an earlier
		// start() also plays the new file.
		seekWhenPrepared = 0;
		openVideo();
	}

	private void openVideo() {
		// Missing either defers opening; onSurfaceTextureAvailable calls this again.
		if (path == null || surface == null) {
			return;
		}
		// Releasing first also clears prepared, so calls made while the new file prepares are
		// recorded instead.
		releasePlayer();
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.setSurface(surface);
			player.setLooping(looping);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// Goes through the same path as a player error, so targetState drops to idle and the
			// error listener is told.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void start() {
		if (prepared) {
			player.start();
		}
		// Recorded even when prepared, so a player reopened on a new surface starts again.
		targetState = STATE_PLAYING;
	}

	public void pause() {
		if (prepared && player.isPlaying()) {
			player.pause();
		}
		targetState = STATE_PAUSED;
	}

	public void seekTo(int msec) {
		if (prepared) {
			player.seekTo(msec);
		} else {
			seekWhenPrepared = msec;
		}
	}

	public int getDuration() {
		// -1 while unprepared, so an unknown length differs from zero.
		return prepared ? player.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	/**
	 * True after pause() until start() or the end of playback.
	 */
	public boolean isPaused() {
		return targetState == STATE_PAUSED;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
		if (player != null) {
			player.setLooping(looping);
		}
	}

	public void stopPlayback() {
		if (player != null) {
			player.stop();
		}
		releasePlayer();
		targetState = STATE_IDLE;
	}

	/**
	 * Frees the player; the path stays, so the next surface or setVideoPath opens it again.
	 */
	public void releasePlayer() {
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}
		prepared = false;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (preparedListener != null) {
			preparedListener.onPrepared(mp);
		}
		if (seekWhenPrepared != 0) {
			mp.seekTo(seekWhenPrepared);
			seekWhenPrepared = 0;
		}
		if (targetState == STATE_PLAYING) {
			mp.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		targetState = STATE_IDLE;
		if (completionListener != null) {
			completionListener.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		prepared = false;
		targetState = STATE_IDLE;
		// Returning false makes MediaPlayer call onCompletion too, which resets the state again
		// and notifies the completion listener.
		return errorListener != null && errorListener.onError(mp, what, extra);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		surface = new Surface(texture);
		openVideo();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		// Returning true lets the TextureView free its SurfaceTexture, after the player and the
		// Surface wrapping it are released.
		releasePlayer();
		surface.release();
		surface = null;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {
	}
}
