/*
 * Shows a project's videos, one row per Video. Each row has a player view carrying the thumbnail
 * and a day label, an update time and an options view. Each Video is wrapped in a VideoItem that
 * keeps the row's expanded state and position. The row holder stores the same position, so the
 * expand and playback-completion callbacks can find their item. resetItems and appendItems stamp
 * the current projectName onto every video they load, so setProjectName has to be called before
 * loading.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.control.view.VideoItemOptionsView;
import cn.com.prinofen.mvclip.control.view.VideoPlayerView;
import cn.com.prinofen.mvclip.control.widget.AsyncImageView;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.protocol.models.Video;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 视频列表适配器
 * 
 */
public final class VideoListAdapter extends ModelAdapter<Video> implements
		VideoItemOptionsView.OnExpandChangeListener,
		VideoPlayerView.OnVideoCompletionListener, AsyncImageView.Callback {

	private ImageLoader imageLoader;
	private List<VideoItem> items = new ArrayList<VideoItem>();

	/**
	 * This flag is read only in createView. A change affects rows created afterwards, while
	 * recycled rows keep the old setting.
	 */
	private boolean editable;

	private ForegroundColorSpan highlightColor;
	private ForegroundColorSpan dimColor;

	private AbsoluteSizeSpan firstSizeSpan;
	private AbsoluteSizeSpan secondSizeSpan;
	private AbsoluteSizeSpan largeSizeSpan;

	private DisplayImageOptions displayOptions;

	private Context context;

	@Override
	protected int getPlayerViewId() {
		return R.id.item_player_view;
	}

	/**
	 * 当前列表中的视频数据
	 */
	class VideoItem {
		Video video; // 视频
		boolean checked = false; // 是否处于展开状态
		int position; // 当前所处列表中的位置

		VideoItem(Video video) {
			this.video = video;
		}
	}

	class VideoViewHolder {
		VideoPlayerView playerView; // 视频，缩略图
		VideoItemOptionsView optionsView; // 视频操作选项
		TextView durationText; // 持续时间，播放区
		TextView updateTimeText; // 更新日期，播放区
		int position; // 所属视频项的位置
	}

	/**
	 * The name is applied to videos only in resetItems and appendItems, so videos already loaded
	 * keep their old name.
	 */
	private String projectName;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public VideoListAdapter(Context context) {
		this.context = context;
		firstSizeSpan = new AbsoluteSizeSpan(context.getResources()
				.getDimensionPixelSize(R.dimen.px_to_dip_18));
		secondSizeSpan = new AbsoluteSizeSpan(context.getResources()
				.getDimensionPixelSize(R.dimen.px_to_dip_18));
		largeSizeSpan = new AbsoluteSizeSpan(context.getResources()
				.getDimensionPixelSize(R.dimen.px_to_dip_26));
		ImageLoaderHelper.getInstance(context);
		imageLoader = ImageLoaderHelper.getImageLoader();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.video_cover_small_img)
				.showImageOnFail(R.drawable.video_cover_small_img)
				.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		this.highlightColor = new ForegroundColorSpan(0xffa7aab5);
		this.dimColor = new ForegroundColorSpan(0xff878893);
	}

	private Video findVideo(String projectId, String videoId) {
		// Only the first item's project id is checked, so all items are treated as belonging to
		// one project. An empty list or a different project returns null before any video id is
		// compared.
		if (items.size() == 0 || !items.get(0).video.getProjectId().equals(projectId)) {
			return null;
		}

		for (VideoItem item : items) {
			if (item.video.getVideoId().equals(videoId)) {
				return item.video;
			}
		}

		return null;
	}

	@Override
	protected View createView(int viewType, int position) {
		VideoViewHolder holder = new VideoViewHolder();
		View view = LayoutInflater.from(context).inflate(
				R.layout.hundred_item_project_detail, null);
		holder.playerView = (VideoPlayerView) view
				.findViewById(R.id.item_player_view);
		holder.optionsView = (VideoItemOptionsView) view
				.findViewById(R.id.item_options_layout);
		holder.durationText = (TextView) view
				.findViewById(R.id.item_project_duration_day);
		holder.updateTimeText = (TextView) view
				.findViewById(R.id.item_project_update_time);
		holder.playerView.setCompletionListener(this);
		holder.optionsView.setActionListener(playerController);
		holder.optionsView.setExpandListener(this);
		holder.optionsView.setActionsHidden(this.editable);

		// The holder tag on playerView lets onCompleted find its row. bindView tags optionsView
		// the same way for onExpandChanged.
		holder.playerView.setTag(holder);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(int position, View view, int viewType) {
		VideoViewHolder holder = (VideoViewHolder) view.getTag();
		holder.position = position;

		VideoItem item = items.get(position);
		// The position is stored on both the item and the holder at every bind, because a recycled
		// row may now show a different item.
		item.position = position;
		final Video video = item.video;

		this.visibleViews.add(view);

		holder.position = position;
		holder.playerView.setVideo(video);

		imageLoader.displayImage(video.getUrlThumbRes().getUrl(),
				holder.playerView.getThumbImage(), displayOptions);

		TextView durationText = holder.durationText;
		int currentDay = video.getCurrentDay();
		// For day 12 the text is "第 12 天", with length 6. The first character is highlighted,
		// indexes 2 to 4 cover "12" in the dim color, and index 5 to the end is highlighted again.
		SpannableStringBuilder sb = new SpannableStringBuilder("第 " + currentDay
				+ " 天");
		int length = sb.length();
		sb.setSpan(highlightColor, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(dimColor, 2, length - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A new span with the same color is needed here. Setting highlightColor a second time on
		// the same builder would move it off the first character.
		sb.setSpan(new ForegroundColorSpan(highlightColor.getForegroundColor()),
				length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		durationText.setText(sb);

		holder.updateTimeText.setText(com.renrelor.util.DisplayUtils.formatRelativeTime(new Date(video
				.getCreateTime())));

		video.setProjectName(video.getProjectName());
		video.setUserName(video.getUserName());

		// Passing item.checked restores the expanded state, which a recycled row would otherwise
		// lose.
		holder.optionsView.bindVideo(video, item.checked);
		holder.optionsView.setTag(holder);

		VideoPlayerView playerView = holder.playerView;
		// Same "第 N 天" layout as above, but sized: the first and last characters use px_to_dip_18
		// and the number uses px_to_dip_26.
		SpannableStringBuilder infoText = new SpannableStringBuilder("第 " + currentDay
				+ " 天");
		int infoLength = infoText.length();
		infoText.setSpan(firstSizeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoText.setSpan(largeSizeSpan, 2, infoLength - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoText.setSpan(secondSizeSpan, infoLength - 1, infoLength,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		playerView.setInfoText(infoText);
	}

	@Override
	public void notifyItem(String projectId, String videoId) {
		Video video = this.findVideo(projectId, videoId);
		// The isPraised check makes repeated calls harmless. A count of 5 with isPraised 0 becomes
		// 6 with isPraised 1, and a second call changes nothing.
		if (video != null && video.getIsPraised() == 0) {
			video.setPraiseCounter(video.getPraiseCounter() + 1);
			video.setIsPraised(1);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void updateItem(String projectId, String videoId) {
		Video video = this.findVideo(projectId, videoId);
		// The reverse of notifyItem: only a praised video drops back, so 6 with isPraised 1
		// becomes 5 with isPraised 0.
		if (video != null && video.getIsPraised() == 1) {
			video.setIsPraised(0);
			video.setPraiseCounter(video.getPraiseCounter() - 1);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public boolean checkItem(String projectId, String videoId) {
		boolean modified = false;
		// projectId is not used here. The first video with a matching id is removed whatever its
		// project, and the result is false in every case.
		if (videoId != null) {
			for (VideoItem item : items) {
				Video video = item.video;
				if (video.getVideoId().equals(videoId)) {
					items.remove(item);
					modified = true;
					// Leaving the for-each loop right after remove avoids a
					// ConcurrentModificationException on the next iteration.
					break;
				}
			}
			if (modified) {
				notifyDataSetChanged();
			}
		}
		return false;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	protected boolean isRecyclable(int viewType) {
		return true;
	}

	@Override
	public void onExpandChanged(boolean expanded, VideoItemOptionsView optionsView) {
		VideoViewHolder holder = (VideoViewHolder) optionsView.getTag();
		// Maps the options view back to its item through the holder tag set in bindView, so the
		// expanded flag survives rebinding.
		VideoItem videoItem = this.items.get(holder.position);

		videoItem.checked = expanded;
	}

	@Override
	public void onCompleted(VideoPlayerView player) {
		VideoViewHolder holder = (VideoViewHolder) player.getTag();
		VideoItem videoItem = this.items.get(holder.position);
		VideoItemOptionsView optionsView = holder.optionsView;

		videoItem.video.getPlayTimes();
		optionsView.refreshPlayTimes();
	}

	@Override
	public void play(Video video) {
		if (video != null) {
			for (VideoItem item : this.items) {
				if (video.equals(item.video)) {
					item.video.setShareCounter(item.video.getShareCounter() + 1);
					this.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	void resetItems(List<Video> videos) {
		// A null list keeps the current items, and this method does not call notifyDataSetChanged
		// itself.
		if (videos != null) {
			items.clear();
			for (Video video : videos) {
				video.setProjectName(projectName);
				items.add(new VideoItem(video));
			}
		}
	}

	@Override
	void appendItems(List<Video> videos) {
		if (videos != null) {
			for (Video video : videos) {
				video.setProjectName(projectName);
				items.add(new VideoItem(video));
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position).video;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Both accessors need at least one item; on an empty list ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public Video getFirstVideo() {
		return items.get(0).video;
	}

	public String getLastVideoId() {
		return items.get(items.size() - 1).video.getVideoId();
	}
}
