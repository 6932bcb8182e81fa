/*
 * Base class for fragments that host a video player. It is tied to the shared PlaybackController
 * taken from AppContext: it registers as an observer in onCreate and unregisters in onDestroy. It
 * becomes the controller's list holder when shown and detaches when hidden. Subclasses build the
 * player view in createPlayerView, which is called from onViewCreated. getPlaybackState stamps the
 * player's state with this fragment's hashCode. When the controller later reports a state with the
 * same hash while the fragment is visible, onListResume is called.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.os.Bundle;
import android.view.View;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.view.PlayerDataSource;
import cn.com.prinofen.mvclip.control.view.VideoPlayerView;
import cn.com.prinofen.mvclip.logic.PlaybackController;

/**
 * 视频播放组件的基类
 */
public abstract class VideoPlaybackFragment extends BaseFragment {

	/**
	 * Holder for a share target, an owner id and a source key; all three are set only in the
	 * constructor.
	 */
	protected final class PlaybackState {
		private VideoListFragment.ShareTarget playbackInfo;
		private String sourceKey;

		public PlaybackState(VideoListFragment.ShareTarget info, int ownerId,
				String srcKey) {
			playbackInfo = info;
			this.ownerId = ownerId;
			sourceKey = srcKey;
		}

		public final VideoListFragment.ShareTarget getPlaybackInfo() {
			return playbackInfo;
		}

		public final int getOwnerId() {
			return ownerId;
		}

		public final String getSourceKey() {
			return sourceKey;
		}

		private int ownerId;
	}

	/**
	 * 视频播放全局管理器
	 */
	protected PlaybackController playbackController = AppContext.getInstance()
			.getAccountManager().getPlaybackController();
	/**
	 * 视频播放视图，在{@link #onViewCreated(View, Bundle)}中，{@link #createPlayerView()}初始化
	 */
	protected PlayerDataSource playerView;
	/**
	 * 播放视频时显示的加载view
	 */
	protected LoadingDialog requestDialog;

	@Override
	public void onStatusChanged(ObserverRegistry observable, int taskId, byte taskType, byte statusType, Object returnValue) {
		super.onStatusChanged(observable, taskId, taskType, statusType,
				returnValue);
		if (observable instanceof PlaybackController) {
			if (taskType == 2
					&& statusType == 2) {
				VideoPlayerView.PlayerState state = (VideoPlayerView.PlayerState) returnValue;
				// The hash check limits the resume to a state that this fragment itself stamped in
				// getPlaybackState, and only while the fragment is visible.
				if (null != state && (state.getOwnerHash() == this.hashCode())
						&& isVisibleToUser()) {
					playbackController.onListResume(this);
				}
			}
		}
	}

	@Override
	protected void onUserVisibleChanged(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			playbackController.setListHolder(this);
		} else {
			playbackController.onListDetached(this);
		}
	}

	/**
	 * Hands this fragment to the controller's onListPause, while releasePlayer stops the shared
	 * player.
	 */
	final public void registerPlayer() {
		playbackController.onListPause(this);
	}

	final public void releasePlayer() {
		playbackController.stopPlayer();
	}

	/**
	 * 创建播放视图，在{@link #onViewCreated(View, Bundle)}中创建
	 * 
	 * @return 播放视图
	 */
	abstract public PlayerDataSource createPlayerView();

	/**
	 * 返回当前播放状态，并记下本页面的hashCode
	 * 
	 * @return 当前播放状态
	 */
	public VideoPlayerView.PlaybackController getPlaybackState() {
		// Returns null when there is no player view yet or the view has no state. Otherwise the
		// returned state carries this fragment's hashCode.
		VideoPlayerView.PlaybackController state = null;
		if (null != playerView) {
			state = playerView.getPlayerState();
			if (state != null) {
				state.setOwnerHash(this.hashCode());
			}
		}
		return state;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 订阅者列表设置
		playbackController.init(this);
		requestDialog = new LoadingDialog(baseActivity);
		requestDialog.setMessage(R.string.loading);
		requestDialog.setCancelableOnTouch(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		playbackController.removeObserver(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// playerView stays null until this point, which is why getPlaybackState checks for null.
		playerView = createPlayerView();
	}
}
