/*
 * Keeps at most one AudioPlayer in a static field and drives it on a background thread. playAudio
 * opens the file, stops and drops any previous player, then runs the new player's blocking play()
 * on its own thread. pauseAudio, stopAudio and setAudioData act on whichever player is current,
 * and do nothing when there is none. The other methods pass their arguments to the VideoConvert
 * instance obtained for the given context.
 */
package com.renrelor.video.utils;

import android.content.Context;
import android.util.Log;

import com.renrelor.video.jniinterface.VideoConvert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PlayAudioUtils {
	private static AudioPlayer player = null;

	public static void playAudio(Context context, String path) {
		try {
			File file = new File(path);
			// The file opens before the old player is stopped, so a missing path throws here and
			// leaves current playback untouched.
			FileInputStream fis = new FileInputStream(file);
			if (player != null) {
				try {
					player.stop();
				} catch (IllegalStateException e2) {
					e2.printStackTrace();
				}
				player = null;
			}
			Log.d("==========", "playAudio, path: " + path);
			player = new AudioPlayer(fis, context);
			// play() loops until paused or stopped, so it needs its own thread. The runnable holds
			// its own reference, so the thread keeps running after the static field is replaced.
			new Thread(new PlayAudioRunnable(player)).start();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the flag makes play() return and the playback thread end. The player stays in the
	 * field, so setAudioData still reaches it.
	 */
	public static void pauseAudio() {
		if (null != player) {
			try {
				player.pause();
			} catch (IllegalStateException e2) {
				e2.printStackTrace();
			}
		}
	}

	public static void stopAudio() {
		if (null != player) {
			try {
				player.stop();
				// Cleared only when stop() completes without throwing IllegalStateException.
				player = null;
			} catch (IllegalStateException e2) {
				e2.printStackTrace();
			}
		}
	}
	
	public static void setAudioFile(Context context, String path) {
		VideoConvert.getInstance(context).audioPlay(path);
		VideoConvert.getInstance(context).audioAddSoundTrack(null);
	}

	public static void addSoundTrack(Context context, String path) {
		VideoConvert.getInstance(context).audioAddSoundTrack(path);
	}

	public static void destroyAudioInstance(Context context) {

		VideoConvert.getInstance(context).destroyAudioInstance();
	}

	/**
	 * Writes on the caller's thread, alongside any running playback loop.
	 */
	public static void setAudioData(byte[] data, int size) {
		if (player != null) {
			player.setTrackAudioData(data, size);
		}
	}

	public static void setMute(Context context, boolean bMute) {
		VideoConvert.getInstance(context).muteSourceVideo(bMute);
	}

	private static class PlayAudioRunnable implements Runnable {
		private AudioPlayer player = null;

		PlayAudioRunnable(AudioPlayer player) {
			this.player = player;
		}

		public void run() {
			try {
				player.play();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

	}
}
