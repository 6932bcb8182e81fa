/*
 * Captures 16-bit mono microphone audio at 44100 Hz on its own thread and hands each buffer to
 * MediaRecorder.pushAudio. start builds an AudioRecordRunnable and runs it on a new thread. stop
 * sets the runnable's state to STOP under its lock and then waits until the capture loop sees it,
 * notifies and exits. The capture thread and stop() coordinate only through that lock's
 * wait/notify and the state field. The first successful read is dropped, and later reads are
 * forwarded at once.
 */
package com.renrelor.video.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

public final class AudioRecorderController {
	
	/**
	 * Gets every forwarded buffer through pushAudio(byte[], int), with the size given in 16-bit
	 * samples.
	 */
	MediaRecorder recorder;

	public AudioRecorderController(MediaRecorder recorder) {
		this.recorder = recorder;
	}

	/**
	 * Each call starts a new capture thread and replaces recordTask. Calling stop() before start
	 * throws NullPointerException.
	 */
	public final void start() {
		recordTask = new AudioRecordRunnable();
		new Thread(recordTask).start();
	}

	public final void stop() {
		this.recordTask.stop();
	}

	private AudioRecordRunnable recordTask;

	final class AudioRecordRunnable implements Runnable {

		private static final int STATE_RUN = 0;
		private static final int STATE_PAUSE = 1;
		private static final int STATE_STOP = 2;

		/**
		 * Counts successful reads in RUN state; only reads after the first (count above 1) reach
		 * the recorder.
		 */
		private int warmupCount = 0;

		public AudioRecordRunnable() {
		}

		/**
		 * Blocks the caller: notify wakes a paused capture thread, then wait holds until the loop
		 * sees STOP and notifies back. If the state is already STOP, as after a failed init, it
		 * returns at once.
		 */
		public final void stop() {
			synchronized (lock) {
				if (state != STATE_STOP) {
					state = STATE_STOP;
					lock.notify();
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Volatile, yet both threads also read and write it under lock so that the change and the
		 * notify happen together.
		 */
		private volatile int state = STATE_RUN;

		byte[] buffer = null;
		private final Object lock = new Object();
		AudioRecord audioRecord;

		@Override
		public final void run() {
			int minBufferSize = AudioRecord.getMinBufferSize(44100,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			Log.i("AudioRecorder", "min bufferSize " + minBufferSize);
			// The buffer is never smaller than 1024 bytes: a minimum of 640 gives 1024, while 3584
			// stays 3584.
			int bufferSize = minBufferSize < 1024 ? 1024 : minBufferSize;
			audioRecord = new AudioRecord(AudioSource.MIC, 44100,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			buffer = new byte[bufferSize];

			if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
				Log.e("AudioRecorder", "AudioRecord.STATE_UNINITIALIZED");
				// -1 marks an unsupported configuration; the recorder cannot start, so the
				// thread ends here and releases any caller blocked in stop().
				bufferSize = -1;
				audioRecord.release();
				audioRecord = null;
				synchronized (lock) {
					state = STATE_STOP;
					lock.notify();
				}
				return;
			} else {
				int audioFormat = audioRecord.getAudioFormat();
				if (audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
					Log.i("AudioRecorder", "Audio data format: "
							+ "PCM 16 bit per sample ");

					int channelConfiguration = audioRecord
							.getChannelConfiguration();
					if (channelConfiguration == AudioFormat.CHANNEL_IN_MONO) {
						Log.i("AudioRecorder", "CHANNEL_IN_MONO ");
						Log.i("AudioRecorder", "sample rate "
								+ audioRecord.getSampleRate() + " bufferSize "
								+ bufferSize);
					} else {
						Log.e("AudioRecorder",
								"unsupported Channel Configuration "
										+ channelConfiguration);
						bufferSize = -1;
					}
				} else {
					Log.e("AudioRecorder", "unsupported Audio Format "
							+ audioFormat);
					bufferSize = -1;
				}
			}

			audioRecord.startRecording();
			while (true) {
				int current;
				// The state is copied under the lock so one loop pass acts on a single consistent
				// value.
				synchronized (lock) {
					current = state;
					
					if (current == STATE_STOP) {
						Log.i("AudioRecorder", "RecodeThread state stop");
						// Wakes a stop() caller blocked in lock.wait before the thread leaves the
						// loop.
						lock.notify();
						Log.i("AudioRecorder", "RecodeThread state stop notify");
						break;
					}

					// Pause notifies any waiter and then sleeps on the lock until a later notify;
					// an interrupt here ends the thread with IllegalStateException.
					if (current == STATE_PAUSE) {
						Log.i("AudioRecorder", "RecodeThread state pause");
						lock.notify();
						Log.i("AudioRecorder", "RecodeThread state pause notify");
						try {
							lock.wait();
						} catch (InterruptedException e) {
							throw new IllegalStateException(e.getMessage());
						}
						continue;
					}
				}

				// Blocks until the recorder fills the buffer; the result is a byte count or a
				// negative error code.
				int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
				if (bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION
						|| bufferReadResult == AudioRecord.ERROR_BAD_VALUE) {
					// failed reads are skipped
				} else {
					Log.i("AudioRecorder", "recordState:" + current);
					if (current == STATE_RUN) {
						warmupCount++;
						if (warmupCount > 1) {
							 Log.i("AudioRecorder","put data into encoder collector....");
							 // Bytes are halved to a sample count because each 16-bit sample takes
							 // two bytes, e.g. 2048 bytes become 1024 samples. continue skips the
							 // sleep below.
							 recorder.pushAudio(buffer, bufferReadResult / 2);
							 continue;
						}
					}
					// Reached only for the first, discarded read, since STOP breaks and PAUSE
					// continues earlier, so capture starts after a 10 ms pause.
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Runs only after the loop breaks on STOP, so the recorder is stopped and released on
			// the capture thread itself.
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	
}
