/*
 * Plays one local track at a time through a single MediaPlayer, which bound clients drive with the
 * LocalBinder returned from onBind. Each play, and each seek while stopped, resets the player,
 * sets the track URL and prepares asynchronously; onPrepared then starts playback at the stored
 * position. The handler turns message codes into broadcasts: 1 sends progress once a second while
 * playing, 2 sends the current track, 3 sends the duration and 4 sends an empty progress after
 * stop. The player, currentMusic, position and playing fields are shared by the binder, the player
 * listeners and the handler.
 */
package cn.com.prinofen.mvclip.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.com.prinofen.mvclip.activity_model.LocalMusicLoader.LocalMusic;

/**
 * 本地音乐播放服务
 *
 */
public class LocalMusicService extends Service
{

	MediaPlayer player;
	LocalMusic currentMusic;
	/**
	 * Start offset in milliseconds, applied when the prepared player starts.
	 */
	int position;
	/**
	 * True once a track has been handed to prepareAsync; false after stop or a failed
	 * setDataSource. It gates the progress loop and what happens on completion.
	 */
	boolean playing = false;
	private Binder binder = new LocalBinder();
	/**
	 * 0 repeats the track with start(), 1 reloads the same track from 0, and any other value stops
	 * after completion.
	 */
	int playMode = 1;


	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;

	}

	@Override
	public void onCreate()
	{
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {

				player.start();
				// Starts first, then seeks to position: 0 after play(), or for example 30000 after
				// seek(30) while stopped.
				player.seekTo(position);
				// The duration is known only once the player is prepared, so it is broadcast here.
				handler.sendEmptyMessage(3);
			}
		});

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp)
			{
				if (playing)
				{
					switch (playMode)
					{
					case 0: // 播放完成后单曲循环播放
						player.start();
						break;
					// Reloads currentMusic from the start through the same reset, setDataSource
					// and prepareAsync steps as play().
					case 1:
						position = 0;
						handler.sendEmptyMessage(2);
						player.reset();
						try
						{
							player.setDataSource(currentMusic.getUrl());
							Log.d("cn.com.feinnovideo.service.LocalMusicService", "localMusic.getUrl()=======" + currentMusic.getUrl());
						}
						catch (Exception e)
						{
							e.printStackTrace();
							playing = false;
							// Leaves the switch with playing false, so no progress loop starts.
							break;
						}
						player.prepareAsync();
						handler.sendEmptyMessage(1);

						playing = true;
						break;

					default:
						break;
					}
				}
			}
		});
		Log.v("cn.com.feinnovideo.service.LocalMusicService", "OnCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		if (player != null)
		{
			player.release();
			// Nulling the player makes handler cases 1 and 3 skip any messages still queued after
			// destroy.
			player = null;
		}
	}

	/**
	 * A Handler built without a Looper uses the looper of the thread that constructs the service,
	 * so all cases run on that thread.
	 */
	Handler handler = new Handler()
	{
		public final void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
			{
				if (player != null && playing)
				{
					int progress = player.getCurrentPosition();
					Intent intent = new Intent();
					intent.setAction("cn.com.feinnovideo.service.UPDATE_PROGRESS");
					intent.putExtra("cn.com.feinnovideo.service.UPDATE_PROGRESS", progress);
					sendBroadcast(intent);
					// Re-posts itself every 1000 ms, so one message starts a loop that ends once
					// playing is false or the player is null.
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			}
			case 2:
			{
				Intent intent = new Intent();
				intent.setAction("cn.com.feinnovideo.service.UPDATE_CURRENT_MUSIC");
				intent.putExtra("cn.com.feinnovideo.service.UPDATE_CURRENT_MUSIC", currentMusic);
				sendBroadcast(intent);
				
				break;
			}
			case 3:
			{
				if (player != null)
				{
					int duration = player.getDuration();
					Intent intent = new Intent();
					intent.setAction("cn.com.feinnovideo.service.UPDATE_DURATION");
					intent.putExtra("cn.com.feinnovideo.service.UPDATE_DURATION", duration);
					sendBroadcast(intent);
				}
				break;
			}
			case 4:
			{
				Intent intent = new Intent();
				intent.setAction("cn.com.feinnovideo.service.UPDATE_PROGRESS");
				// The progress extra is a String here but an int in case 1, so receivers of this
				// action see both types.
				intent.putExtra("cn.com.feinnovideo.service.UPDATE_PROGRESS", "");
				sendBroadcast(intent);
			}
			default:
				break;
			}
		}
	};

	/**
	 * Every method acts on the enclosing service's player. play() must come before a seek while
	 * stopped, because that path reloads currentMusic.
	 */
	public final class LocalBinder extends Binder
	{
		public final void play(LocalMusic music)
		{
			// A reset position of 0 makes onPrepared start the new track at its beginning.
			position = 0;
			currentMusic = music;
			handler.sendEmptyMessage(2);
			// Per the MediaPlayer state machine, reset returns the player to the idle state, which
			// setDataSource requires.
			player.reset();
			try
			{
				player.setDataSource(music.getUrl());
				Log.d("cn.com.feinnovideo.service.LocalMusicService", "localMusic.getUrl()=======" + music.getUrl());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				playing = false;
				// Returns without preparing, so the player stays idle and playing stays false.
				return;
			}
			player.prepareAsync();
			handler.sendEmptyMessage(1);

			playing = true;
		}

		public final void stop()
		{
			// currentMusic is kept, so a later seek can reload the same track.
			player.stop();
			handler.sendEmptyMessage(4);
			playing = false;
		}

		public final void seek(int progress)
		{
			if (player != null)
			{
				// progress is in seconds; for example, 45 becomes 45000 ms.
				position = progress * 1000;
				// While playing, the player seeks at once; otherwise the track is reloaded and
				// onPrepared applies position after starting.
				if (playing)
				{
					player.seekTo(position);
				}
				else
				{
					handler.sendEmptyMessage(2);
					player.reset();
					try
					{
						player.setDataSource(currentMusic.getUrl());
						Log.d("cn.com.feinnovideo.service.LocalMusicService", "localMusic.getUrl()=======" + currentMusic.getUrl());
					}
					catch (Exception e)
					{
						e.printStackTrace();
						return;
					}
					player.prepareAsync();
					handler.sendEmptyMessage(1);
					playing = true;
				}
			}
		}
	}

}
