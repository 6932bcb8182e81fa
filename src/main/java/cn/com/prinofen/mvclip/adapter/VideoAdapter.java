/*
 * Binds videos into rows that each hold a player view, avatar, name, relative time, options panel
 * and follow button. Each Video is wrapped in a VideoEntry that keeps per-row UI state: whether
 * the options are expanded, whether a follow request is pending, and whether the logged-in user
 * posted the video. The adapter observes the user manager's follow and unfollow events (keys 4 and
 * 6), updates every entry by that user and refreshes; onDetach removes the observer. Click,
 * completion and expand callbacks find their entry through holder.position, which bindView sets.
 * items is a synchronized list, and loops over it also lock it explicitly.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.view.ConcernButton;
import cn.com.prinofen.mvclip.control.view.VideoItemOptionsView;
import cn.com.prinofen.mvclip.control.view.VideoPlayerView;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.logic.UserManager;
import cn.com.prinofen.mvclip.protocol.models.ConcerModel;
import cn.com.prinofen.mvclip.protocol.models.Video;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class VideoAdapter extends ModelAdapter<Video> implements
		View.OnClickListener, StatusObserver,
		VideoItemOptionsView.OnExpandChangeListener,
		VideoPlayerView.OnVideoCompletionListener {

	public static interface VideoActionListener {
		public void onConcernClicked(Video video);

		public void onUserInfoClicked(Video video);
	}

	/**
	 * Per-row wrapper; followed is computed once, when the entry is built, as whether the
	 * logged-in user owns the video, and is not updated by follow events.
	 */
	final class VideoEntry {
		Video video;
		boolean optionsShown;
		boolean pending;
		boolean followed;

		VideoEntry(Video video) {
			this.video = video;
			followed = AppContext.getInstance().isLoggedInAs(
					video.getUserId());
		}
	}

	final class VideoViewHolder {
		VideoPlayerView videoView;
		TextView updateTime;
		TextView userName;
		ImageView portrait;
		ConcernButton concernButton;
		VideoItemOptionsView optionsView;
		View infoLayout;
		/**
		 * Row index from the latest bindView; the click, completion and expand handlers use it to
		 * index items.
		 */
		int position;
	}

	private Context context;
	/**
	 * Synchronized list; iterating it still needs a manual lock on the list, as each loop here
	 * takes.
	 */
	private List<VideoEntry> items;

	private ImageLoader imageLoader;
	private DisplayImageOptions portraitOptions;
	private DisplayImageOptions coverOptions;

	/**
	 * Set at field initialisation, before the constructor body registers this adapter on it.
	 */
	private UserManager concernManager = AppContext.getInstance()
			.getAccountManager().getUserManager();

	private VideoActionListener listener;

	public VideoAdapter(Context context) {
		// 4: 关注, 6: 取消关注
		concernManager.addObserver((byte) 4, this);
		concernManager.addObserver((byte) 6, this);

		this.context = context;
		items = Collections.synchronizedList(new ArrayList<VideoEntry>());
		ImageLoaderHelper.getInstance(context);
		imageLoader = ImageLoaderHelper.getImageLoader();
		this.portraitOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.user_portrait_img)
				.showImageOnFail(R.drawable.user_portrait_img)
				.showImageOnLoading(R.drawable.user_portrait_img)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.preProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						if (bitmap != null) {
							bitmap = com.renrelor.util.BitmapUtils.toRoundBitmap(bitmap);
						}
						return bitmap;
					}
				}).build(); // 加载头像
		this.coverOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.color.project_list_video_color)
				.showImageOnFail(R.color.project_list_video_color)
				.showImageOnLoading(R.color.project_list_video_color)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build(); // 加载视频封面
	}

	/**
	 * Linear scan by video id; the first match is returned, or null when there is none. Index i
	 * always points at the current item, so items.get(i).video is that item's video.
	 */
	private Video findVideo(String videoId) {
		synchronized (items) {
			int i = 0;
			for (VideoEntry item : items) {
				if (item.video.getVideoId().equals(videoId)) {
					return items.get(i).video;
				}
				i++;
			}
		}
		return null;
	}

	/**
	 * Marks every entry by userId with the pending flag; concerned of -1 leaves isConcerned as it
	 * is. Returns true if any entry matched, so the caller refreshes only on a hit.
	 */
	private synchronized boolean updateConcernByUser(int concerned,
			String userId, boolean pending) {
		boolean result = false;
		synchronized (items) {
		for (VideoEntry video : items) {
			if (video.video.getUserId().equals(userId)) {
				video.pending = pending;
				if (concerned != -1) {
					video.video
							.setIsConcerned(concerned);
				}
				result = true;
			}
		}
		}
		return result;
	}

	@Override
	protected View createView(int position, int type) {
		VideoViewHolder holder = new VideoViewHolder();
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_video_list, null);
		holder.concernButton = (ConcernButton) view
				.findViewById(R.id.item_video_list_concern);
		holder.optionsView = (VideoItemOptionsView) view
				.findViewById(R.id.item_options_layout);
		holder.videoView = (VideoPlayerView) view
				.findViewById(R.id.item_video_list_videoview);
		holder.updateTime = (TextView) view
				.findViewById(R.id.item_project_update_time);
		holder.userName = (TextView) view.findViewById(R.id.item_personal_name);
		holder.portrait = (ImageView) view
				.findViewById(R.id.item_personal_potrait);
		holder.infoLayout = view
				.findViewById(R.id.item_personal_info_layout);
		holder.infoLayout.setOnClickListener(this);
		holder.concernButton.setOnClickListener(this);
		holder.videoView.setCompletionListener(this);
		holder.optionsView.setExpandListener(this);
		// Option actions go to playerController, which is inherited rather than declared here.
		holder.optionsView.setActionListener(playerController);

		holder.videoView.setTag(holder);
		holder.optionsView.setTag(holder);
		holder.concernButton.setTag(holder);
		holder.infoLayout.setTag(holder);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(int position, View view, int type) {
		VideoViewHolder holder = (VideoViewHolder) view.getTag();
		VideoEntry entry = items.get(position);
		// Saved so later callbacks from this recycled row map to the entry bound now.
		holder.position = position;
		holder.videoView.setVideo(entry.video);
		// Clears any info text left from the row this view showed before.
		holder.videoView.setInfoText(null);
		holder.optionsView.bindVideo(entry.video, entry.optionsShown);
		holder.userName.setText(entry.video.getUserName());

		holder.updateTime.setText(com.renrelor.util.DisplayUtils.formatRelativeTime(new Date(entry.video
				.getCreateTime())));
		imageLoader.displayImage(entry.video.getPortrait(),
				holder.portrait, portraitOptions);
		imageLoader.displayImage(entry.video.getUrlThumbRes()
				.getUrl(), holder.videoView.getThumbImage(), coverOptions);

		// The label is always the same string; only the state below changes how the button looks.
		holder.concernButton.setText(Html.fromHtml(context.getResources()
				.getString(R.string.concern_not)));
		// State 1 when the video is concerned or owned by the logged-in user; otherwise 2 while a
		// request is pending and 0 when idle. E.g. isConcerned 0, not owned, pending gives 2.
		if (entry.video.getIsConcerned() == 0
				&& !entry.followed) {
			if (entry.pending) {
				holder.concernButton.setState(2);
			} else {
				holder.concernButton.setState(0);
			}
		} else {
			holder.concernButton.setState(1);
		}
	}

	public void setVideoActionListener(VideoActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onStatusChanged(ObserverRegistry observable, int type,
			byte key, byte n, Object data) {
		boolean notify = false;
		// Events from any other registry are ignored. For key 4, progress marks the user pending,
		// success sets concerned to 1 and failure sets it to 0; key 6 does the reverse, with
		// success 0 and failure 1.
		if (observable instanceof UserManager) {
			// n: 1 发送中, 2 成功, 3 失败
			if (key == 4) {
				if (n == 1) {
					notify = updateConcernByUser(-1, (String) data, true);
				} else if (n == 2) {
					// On follow success the data is a ConcerModel, not a String; its uid is turned
					// into a string to compare with getUserId.
					notify = updateConcernByUser(1, ""
							+ ((ConcerModel) data).getConcernedUid(), false);
				} else if (n == 3) {
					notify = updateConcernByUser(0, (String) data, false);
				}
			} else if (key == 6) {
				String userId = (String) data;
				if (n == 1) {
					notify = updateConcernByUser(-1, userId, true);
				} else if (n == 2) {
					notify = updateConcernByUser(0, userId, false);
				} else if (n == 3) {
					notify = updateConcernByUser(1, userId, false);
				}
			}
			if (notify) {
				notifyDataSetChanged();
			}
		}
	}

	@Override
	protected boolean isRecyclable(int position) {
		return true;
	}

	@Override
	protected int getPlayerViewId() {
		// Id of the player view inside item_video_list rows.
		return R.id.item_video_list_videoview;
	}

	@Override
	public void onCompleted(VideoPlayerView view) {
		VideoViewHolder holder = (VideoViewHolder) view.getTag();
		// Uses the position from the row's latest bind, then has the options panel redraw its play
		// count.
		VideoEntry entry = items.get(holder.position);
		entry.video.getPlayTimes();
		holder.optionsView.refreshPlayTimes();
	}

	@Override
	public void play(Video video) {
		// Adds one to the share counter of the first entry whose video equals the argument and
		// refreshes; a null video or no match changes nothing.
		if (video == null) {
			return;
		}
		synchronized (items) {
			for (VideoEntry entry : items) {
				if (video.equals(entry.video)) {
					entry.video.setShareCounter(entry.video
							.getShareCounter() + 1);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public void onExpandChanged(boolean expanded, VideoItemOptionsView view) {
		VideoViewHolder holder = (VideoViewHolder) view.getTag();
		VideoEntry entry = items.get(holder.position);
		// Stored on the entry so bindView restores the expanded state when the row is rebound.
		entry.optionsShown = expanded;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Stops user-manager events from reaching this adapter after detach.
		concernManager.removeObserver(this);
	}

	@Override
	void resetItems(List<Video> items) {
		// A null list keeps the current entries; otherwise all entries are replaced. Neither this
		// nor appendItems refreshes the view itself.
		if (items == null) {
			return;
		}
		this.items.clear();
		for (Video item : items) {
			this.items.add(new VideoEntry(item));
		}
	}

	@Override
	void appendItems(List<Video> items) {
		if (items != null) {
			for (Video item : items) {
				// Each new entry checks ownership against the logged-in user at the moment it is
				// added.
				this.items.add(new VideoEntry(item));
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the VideoEntry wrapper, not the Video.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean checkItem(String userId, String actionId) {
		boolean result = false;
		int pos = 0;
		synchronized (items) {
			for (VideoEntry entry : items) {
				if (entry.video.getVideoId().equals(actionId)
						&& AppContext.getInstance()
								.isLoggedInAs(entry.video.getUserId())) {
					result = true;
					break;
				}
				// The index is counted by hand because the entry cannot be removed inside the
				// for-each. The removal happens after the loop, while the lock is still held.
				pos++;
			}
			if (result) {
				items.remove(pos);
			}
		}
		if (result) {
			notifyDataSetChanged();
			// The size is read after the lock is released.
			if (items.size() < 2) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void updateItem(String userId, String actionId) {
		// Undoes a praise only when isPraised is 1: it sets it to 0 and drops the counter, e.g. 5
		// to 4. Repeated calls change nothing further.
		Video video = findVideo(actionId);
		if (video != null && video.getIsPraised() == 1) {
			video.setIsPraised(0);
			video.setPraiseCounter(video.getPraiseCounter() - 1);
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyItem(String userId, String actionId) {
		// Counterpart of updateItem: only when isPraised is 0 does it raise the counter and set it
		// to 1, so a duplicate event is not counted twice.
		Video video = findVideo(actionId);
		if (video != null && video.getIsPraised() == 0) {
			video.setPraiseCounter(video.getPraiseCounter() + 1);
			video.setIsPraised(1);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Both views got their holder as tag in createView; the matching entry goes to the outside
		// listener, if one is set.
		if (v.getId() == R.id.item_video_list_concern) {
			VideoViewHolder holder = (VideoViewHolder) v.getTag();
			VideoEntry entry = items.get(holder.position);
			if (listener != null) {
				listener.onConcernClicked(entry.video);
			}
		} else if (v.getId() == R.id.item_personal_info_layout) {
			VideoViewHolder holder = (VideoViewHolder) v.getTag();
			VideoEntry entry = items.get(holder.position);
			if (listener != null) {
				listener.onUserInfoClicked(entry.video);
			}
		}
	}
}
