/*
 * Decides when a list item's inline video plays, keeping one playing player (currentPlayer) and
 * one player whose download is on screen (pendingPlayer). play applies the auto_play preference,
 * the Wi-Fi state and the keyguard lock; playNow skips those checks. Both classify the resource
 * with prepareResource, play mode-2 resources at once, and otherwise start a download through
 * startPlayback. Download callbacks update the resources map under the object lock and post UI
 * work to the main looper. There, the player whose token equals the task id is updated and the
 * status is announced as type 2. Project and app-state events and audio-focus losses stop the
 * current player.
 */
package cn.com.prinofen.mvclip.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.fragment.VideoPlaybackFragment;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.PlayStatsManager;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.VideoPlayerView;

import com.renrelor.model.Resource;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;

public final class PlaybackController extends AbsRequestHandler implements StatusObserver, com.renrelor.signing.DownloadContext {
	private AudioFocusListener audioFocus;
	private AppContext context;
	private PlayStatsManager playController;
	/**
	 * Player whose download progress is on screen. Its token holds the download task id, so
	 * callbacks only touch it while it still waits for that task.
	 */
	VideoPlayerView.PlaybackController pendingPlayer;
	private com.renrelor.api.ResourceManager downloader;
	private VideoPlayerView.PlaybackController currentPlayer;
	private VideoPlaybackFragment listHolder;
	/**
	 * Maps task id to Resource for downloads started here; callbacks for ids not in the map are
	 * ignored.
	 */
	private HashMap<Integer, Resource> resources;
	private AppStateHandler appStateHandler;
	/**
	 * Set when playback was wanted while the keyguard was locked; the app-state event with status
	 * 3 then starts currentPlayer.
	 */
	private boolean autoPlayPending = false;
	private Handler mainHandler;

	private final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
		/**
		 * Last focus change received; a value of 1 (AUDIOFOCUS_GAIN) makes requestFocus skip a new
		 * request.
		 */
		private int focusState = 0;
		private AudioManager audioManager;

		AudioFocusListener(Context context) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}

		public final void requestFocus() {
			if (focusState == 1) {
				return;
			}
			audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}

		public final void abandonFocus() {
			audioManager.abandonAudioFocus(this);
		}

		/**
		 * A transient loss (-2), a loss (-1) and 0 stop the player. A gain (1) does nothing, so
		 * playback does not restart by itself.
		 */
		@Override
		public final void onAudioFocusChange(int focusChange) {
			focusState = focusChange;
			if (focusChange == -2) {
				stopPlayer();
			} else if (focusChange == 1) {

			} else if (focusChange == -1) {
				stopPlayer();
			} else if (focusChange == 1) {
				stopPlayer();
			} else if (focusChange == 0) {
				stopPlayer();
			}
		}
	}

	/**
	 * The position identifies the list item, so an item can stop only its own playback.
	 */
	public final synchronized void stopIfPlaying(int position) {
		if ((currentPlayer != null) && (currentPlayer.getPosition() == position)) {
			stopPlayer();
		}
	}

	/**
	 * Registers with three registries and requests audio focus at once; onReset abandons focus but
	 * does not remove these observers.
	 */
	@Override
	@SuppressLint("UseSparseArrays")
	protected final void init(AppContext appContext) {
		context = appContext;
		playController = PlayStatsManager.getInstance();
		resources = new HashMap<Integer, Resource>();
		mainHandler = new Handler(appContext.getMainLooper());
		CommentManager.getInstance().addObserver(this);
		ProjectManager.getInstance().addObserver(this);
		downloader = appContext.getResourceManager();
		appStateHandler = AppStateHandler.getInstance();
		appStateHandler.addObserver(this);
		audioFocus = new AudioFocusListener(appContext);
		audioFocus.requestFocus();
	}

	/**
	 * ProjectManager with type 0 or 4 and status 1 stops the player. AppStateHandler with type 10
	 * stops it on status 2. On status 3 with a deferred start, it replays currentPlayer 500 ms
	 * later if that player is enabled and not yet playing. Every other event changes nothing.
	 */
	@Override
	public final void onStatusChanged(ObserverRegistry registry, int id, byte type,
			byte status, Object data) {
		if ((!(registry instanceof ProjectManager)) || ((type != 0) && (type != 4))) {
			if ((registry instanceof AppStateHandler) && (type == 10)) {
				if (status == 2) {
					stopPlayer();
				} else if ((status == 3) && (autoPlayPending)) {
					autoPlayPending = false;
					if ((currentPlayer != null) && (!currentPlayer.isVideoPlaying()) && (currentPlayer.isVideoEnabled())) {
						mainHandler.postDelayed(new Runnable() {
							@Override
							public final void run() {
								if (currentPlayer != null) {
									play(currentPlayer);
								}
							}
						}, 500L);
					}
				}
			}
		} else if (status == 1) {
			stopPlayer();
		}
	}

	/**
	 * auto_play 1 always plays, 0 plays only on a connected Wi-Fi network, and any other value
	 * never plays (startPlayback stores 2 when storage is missing). A resource that is already
	 * downloading still gets its progress view back via startPlayback. A different current player
	 * is reset first; the same player already playing is left alone.
	 */
	public final void play(VideoPlayerView.PlaybackController derived) {
		if ((derived.getResource() == null) || (!derived.isVideoEnabled())) {
			return;
		}
		if (currentPlayer != null) {
			if (currentPlayer != derived) {
				currentPlayer.resetPlayer();
			} else if (currentPlayer.isVideoPlaying()) {
				return;
			}
		}
		Resource resource = derived.getResource();
		Context derivedContext = context;
		int autoPlay = derivedContext.getSharedPreferences("mvcp", Context.MODE_PRIVATE).getInt("auto_play", 0);

		NetworkInfo wifiInfo = ((ConnectivityManager) derivedContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean play = autoPlay == 1 ? true
				: autoPlay == 0 ? ((wifiInfo != null) && wifiInfo.isConnected()) : false;
		if (play) {
			if (appStateHandler.isKeyguardLocked()) {
				currentPlayer = derived;
				autoPlayPending = true;
			} else {
				if (autoPlayPending) {
					autoPlayPending = false;
				}
				prepareResource(derived);
				if (resource.getMode() == 2) {
					playController.addVideo(resource, derived.getVideo());
					derived.resumeIfReady(resource);
					currentPlayer = derived;
				} else {
					startPlayback(derived);
				}
			}
		} else if (downloader.isDownloading(resource)) {
			startPlayback(derived);
		}
	}

	/**
	 * Only a mode-2 resource is cancelled in the resource manager and set back to mode 0.
	 */
	public final void stopResource(Resource resource) {
		if (resource.getMode() == 2) {
			context.getResourceManager().cancel(resource);
			resource.setMode((byte) 0);
		}
	}

	public final synchronized void stopPlayer() {
		if (currentPlayer != null) {
			currentPlayer.resetPlayer();
			currentPlayer = null;
		}
	}

	/**
	 * The fragment's hash code picks the registered list; a fragment with no playback state stops
	 * a playing video.
	 */
	public final void onListItemChanged(int listHolderHashCode) {
		if ((listHolder == null) || (listHolderHashCode != listHolder.hashCode())) {
			return;
		}
		VideoPlayerView.PlaybackController listHolder = this.listHolder.getPlaybackState();
		if (listHolder == null) {
			if (currentPlayer == null ? false : currentPlayer.isVideoPlaying()) {
				stopPlayer();
			}
		} else {
			play(listHolder);
		}
	}

	public final void onListDetached(VideoPlaybackFragment listHolder) {
		if (this.listHolder == listHolder) {
			this.listHolder = null;
		}
	}

	/**
	 * Unlike play, ignores the preference, the network and the keyguard, and clears any deferred
	 * start.
	 */
	public final void playNow(VideoPlayerView.PlaybackController derived) {
		if ((derived.getResource() == null) || (!derived.isVideoEnabled())) {
			return;
		}
		if (currentPlayer != null) {
			if (currentPlayer != derived) {
				currentPlayer.resetPlayer();
			} else if (currentPlayer.isVideoPlaying()) {
				return;
			}
		}
		if (autoPlayPending) {
			autoPlayPending = false;
		}
		Resource resource = derived.getResource();
		prepareResource(derived);
		if (resource.getMode() == 2) {
			playController.addVideo(resource, derived.getVideo());
			derived.resumeIfReady(resource);
			currentPlayer = derived;
		} else {
			startPlayback(derived);
		}
	}

	public final void setListHolder(VideoPlaybackFragment listHolder) {
		this.listHolder = listHolder;
	}

	/**
	 * Sets mode 3 while downloading, mode 2 with progress 1 once downloaded, and otherwise mode 1
	 * with progress 0; play and playNow read the mode straight after.
	 */
	private final void prepareResource(VideoPlayerView.PlaybackController playbackState) {
		Resource resource = playbackState.getResource();
		if (downloader.isDownloading(resource)) {
			resource.setMode((byte) 3);
		} else if (downloader.isDownloaded(resource)) {
			resource.setMode((byte) 2);
			resource.setProgress(1.0F);
		} else {
			resource.setMode((byte) 1);
			resource.setProgress(0.0F);
		}
	}

	/**
	 * Needs external storage in the mounted state. Without it, the player is stopped, auto_play is
	 * set to 2 so play stops auto-starting, and a toast is posted to the main thread.
	 */
	private synchronized void startPlayback(VideoPlayerView.PlaybackController player) {
		int mode;
		boolean sdCardAvailable;
		if (player.getResource() == null) {
			return;
		}
		mode = Environment.getExternalStorageState().equals("mounted") ? 1 : 0;
		if (mode == 1) {
			sdCardAvailable = true;
		} else {
			sdCardAvailable = false;
		}
		if (sdCardAvailable) {
			Resource resource = player.getResource();
			try {
				// A new player taking over the download view resets the previous player's view.
				if ((pendingPlayer != null) && (pendingPlayer != player)) {
					pendingPlayer.resetView();
				}
				pendingPlayer = player;
				int taskId = downloader.download(resource, this);
				// A task id already in the map means the download is still running, so its
				// progress is carried over instead of restarting at 0.
				if ((resources != null) && (resources.containsKey(taskId))) {
					resource.setProgress(resources.get(taskId).getProgress());
				} else {
					resource.setProgress(0.0F);
					cacheResource(taskId, resource);
				}
				notifyStatus(taskId, (byte) 2, (byte) 1, resource);
				// onComplete, onError and onProgress compare this token with the task id.
				player.setToken(taskId);
				player.showLoading();
				return;
			} catch (URISyntaxException exception) {
				exception.printStackTrace();
				return;
			}
		} else {
			stopPlayer();
			player.resetView();
			SharedPreferences.Editor editor = context.getSharedPreferences("mvcp", Context.MODE_PRIVATE).edit();
			editor.putInt("auto_play", 2);
			editor.commit();
			mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					ToastUtil.showResource(context, R.string.error_no_sdcard);
				}
			});
		}
	}

	// Other names callers use. A list starts or stops auto-play with its fragment's hash code.
	public final void startAutoPlay(int listHolderHashCode) {
		onListItemChanged(listHolderHashCode);
	}

	public final void stopAutoPlay(int listHolderHashCode) {
		if ((listHolder != null) && (listHolderHashCode == listHolder.hashCode())) {
			stopPlayer();
		}
	}

	public final void setActiveController(VideoPlayerView.PlaybackController controller) {
		playNow(controller);
	}

	public final void onUserLeave() {
		pause();
	}

	public final void onFocusGained() {
		resume();
	}

	public final void prepareExit() {
		stopPlayer();
	}

	public final void pause() {
		audioFocus.abandonFocus();
	}

	public final void resume() {
		audioFocus.requestFocus();
	}

	@Override
	protected final synchronized void onReset() {
		stopPlayer();
		audioFocus.abandonFocus();
		if (resources != null) {
			resources.clear();
		}
	}

	/**
	 * Recreates the map if it is null, so callbacks after onReset still find their entry.
	 */
	private synchronized void cacheResource(int taskId, Resource resource) {
		if (resources != null) {
			resources.put(Integer.valueOf(taskId), resource);
		} else {
			resources = new HashMap<Integer, Resource>();
			resources.put(Integer.valueOf(taskId), resource);
		}
	}

	private synchronized void removeResource(int taskId) {
		if (resources != null) {
			resources.remove(Integer.valueOf(taskId));
		}
	}

	/**
	 * Slot 2 carries download notices only through notifyStatus; a query for it always returns -1.
	 */
	@Override
	public final byte getStatus(int type) {
		if (2 == type) {
			return -1;
		} else {
			return super.getStatus(type);
		}
	}

	/**
	 * Only the registered fragment counts. When it is visible, it goes through play with all of
	 * play's checks; when it is hidden, it is unregistered.
	 */
	public final void onListPause(VideoPlaybackFragment fragment) {
		if (fragment != listHolder) {
			return;
		}
		if (listHolder.isVisibleToUser()) {
			VideoPlayerView.PlaybackController playbackState = listHolder
					.getPlaybackState();
			if (playbackState != null) {
				play(playbackState);
			} else if (currentPlayer == null ? false : currentPlayer.isVideoPlaying()) {
				stopPlayer();
			}
		} else if (listHolder == fragment) {
			listHolder = null;
		}
	}

	/**
	 * Works like onListPause, except that a visible fragment plays through playNow.
	 */
	public final void onListResume(VideoPlaybackFragment fragment) {
		if (fragment != listHolder) {
			return;
		}
		if (listHolder.isVisibleToUser()) {
			VideoPlayerView.PlaybackController playbackState = listHolder
					.getPlaybackState();
			if (playbackState != null) {
				playNow(playbackState);
			} else if (currentPlayer == null ? false : currentPlayer.isVideoPlaying()) {
				stopPlayer();
			}
		} else if (listHolder == fragment) {
			listHolder = null;
		}
	}

	/**
	 * Progress is set and the map entry removed under the lock before posting, so later callbacks
	 * for this id are ignored. finishLoading runs on the main thread only if pendingPlayer still
	 * waits for this task.
	 */
	@Override
	public final synchronized void onComplete(final int taskId, File file) {
		if ((resources != null) && (resources.containsKey(taskId))) {
			resources.get(taskId).setProgress(1.0F);
			removeResource(taskId);
			mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					notifyStatus(taskId, (byte) 2, (byte) 2, pendingPlayer);
					if ((pendingPlayer != null) && (pendingPlayer.getToken() == taskId)) {
						pendingPlayer.finishLoading(taskId);
					}
				}
			});
		}
	}

	/**
	 * The toast appears only while the list is visible. A NetworkException with code 2003, and
	 * errors of other types, show download_fail; other network codes and ServerException show the
	 * net_unusual text. The shown text replaces the error's message. Status 3 and the retry view
	 * follow in every case.
	 */
	@Override
	public final synchronized void onError(final int taskId, final com.renrelor.error.ApiException error) {
		if ((resources != null) && (resources.containsKey(taskId))) {
			resources.get(taskId).setProgress(0.0F);
			removeResource(taskId);
			mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					if ((listHolder != null) && (listHolder.isVisibleToUser())) {
						int errorCode = error.getCode();
						String str;
						if ((error instanceof com.renrelor.error.NetworkException)) {
							if (errorCode != 2003) {
								str = context.getResources().getString(R.string.error_status_message_net_unusual);
								ToastUtil.showNetworkError(context, str);
								error.setMessage(str);
							} else {
								str = context.getResources().getString(R.string.download_fail);
								ToastUtil.showNetworkError(context, str);
								error.setMessage(str);
							}
						} else if ((error instanceof com.renrelor.error.ServerException)) {
							str = context.getResources().getString(R.string.error_status_message_net_unusual);
							ToastUtil.showNetworkError(context, str);
							error.setMessage(str);
						} else {
							str = context.getResources().getString(R.string.download_fail);
							ToastUtil.showNetworkError(context, str);
							error.setMessage(str);
						}
					}
					notifyStatus(taskId, (byte) 2, (byte) 3, pendingPlayer);
					if ((pendingPlayer != null) && (pendingPlayer.getToken() == taskId)) {
						pendingPlayer.showRetry(taskId);
					}
				}
			});
		}
	}

	@Override
	public final synchronized void onProgress(int taskId, Object data) {
		com.renrelor.model.DownloadStatus status = (com.renrelor.model.DownloadStatus) data;
		if ((resources != null) && resources.containsKey(taskId)) {
			final long totalSize = status.getTotalSize();
			final long receivedSize = status.getReceivedSize();
			// Example: 500 of 1000 bytes gives 0.5.
			float percent = (float) receivedSize / totalSize;
			// The status object's speed field serves as the next threshold. After passing at 0.5
			// it holds 0.513, so 0.51 is skipped and 0.52 passes, which gives updates about every
			// 1.3 percent; 1.0 always passes.
			if (percent > status.getSpeed() || percent == 1.0F) {
				status.setSpeed(0.013F + percent);
				if ((resources != null) && (resources.containsKey(taskId))) {
					resources.get(taskId).setProgress(percent);
					if (pendingPlayer != null && pendingPlayer.getToken() == taskId) {
						mainHandler.post(new Runnable() {
							@Override
							public final void run() {
								pendingPlayer.updateProgress(totalSize, receivedSize);
							}
						});
					}
				}
			}
		}
	}
}
