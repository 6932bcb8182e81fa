/*
 * Streams raw 16-bit stereo PCM at 44100 Hz from a file into an AudioTrack in stream mode. play()
 * blocks its calling thread, filling an 8192-byte buffer and writing it to the track until the
 * volatile isPlaying flag turns false. pause() and stop() clear that flag from another thread.
 * stop() also releases and nulls the track, which the loop checks before each write.
 */
package com.renrelor.video.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AudioPlayer {
	private final int BUFFSIZE = 8192;
	private BufferedInputStream bis;
	private byte[] buff;
	private InputStream is;
	private AudioTrack track;
	/**
	 * Volatile so the loop in play() sees a change made by pause() or stop() on another thread.
	 */
	private volatile boolean isPlaying;
	private Context activity;

	public boolean isPlaying() {
		return isPlaying;
	}

	public AudioPlayer(FileInputStream fis, Context context)
			throws IOException {
		activity = context;
		this.isPlaying = false;
		this.bis = new BufferedInputStream(fis);
		this.buff = new byte[BUFFSIZE];
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
				AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, 512, AudioTrack.MODE_STREAM);
		
	}

	public void pause() {
		Log.d("player", "pause");
		isPlaying = false;
		if (track != null) {
			track.pause();
		}
	}
	
	public void play() {
		Log.d("player", "play");
		isPlaying = true;
		if(track != null) {
			track.play();
		}
		try {
			while (isPlaying) {
				
				// Fill the buffer two bytes at a time, padding with silence once the input runs dry
				for (int i = 0; i < BUFFSIZE / 2; i++) {
					// Each 8192-byte pass holds 2048 stereo frames, about 46 ms of sound at 44100
					// Hz.
					if (bis.available() > 0) {
						bis.read(buff, i * 2, 2);
					} else {
						// Zeros keep the track fed once the input is exhausted, so the loop runs
						// on until paused or stopped.
						buff[i * 2+1] = buff[i * 2] = 0;
					}
				}
				// A local copy lets a concurrent stop() that nulls the field end the loop instead
				// of reaching a null reference.
				AudioTrack t = track;
				if (t == null) {
					break;
				}
				t.write(buff, 0, buff.length);
			}
		} catch (IOException e) {
			// A read error simply ends playback
		}
	}

	public void setTrackAudioData(byte[] data, int size) {
		Log.d("===================", "set track data, size: " + size);
		if (track != null) {
			try {
				track.write(data, 0, size);
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
	}
	
	public void stop() {
		isPlaying = false;
		if (track != null) {
			track.stop();
			track.release();
			// Once nulled, pause() and setTrackAudioData skip the track.
			track = null;
		}
		try {
			bis.close();
		} catch (IOException e) {
			// Nothing more to release
		}
	}
}
