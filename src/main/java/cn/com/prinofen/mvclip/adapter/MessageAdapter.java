/*
 * Shows a list of messages, one row each. A row has a round avatar, the user name, a type label
 * taken from string resources, a relative time and a video cover that is hidden for type 2. Types
 * 3 and 4 add the message content to the label. Images load through a shared ImageLoader using two
 * option sets built once in the constructor. The avatar and name views carry their row position as
 * a tag and send clicks through onClick to an optional outside listener, which can read the
 * position back from the view. Public methods replace, append, remove or clear messages and then
 * refresh the list.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.protocol.models.Message;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

public final class MessageAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Holds a row's views; it is stored as the row view's tag so recycled rows skip findViewById.
	 */
	private static final class MessageViewHolder {
		ImageView portrait;
		TextView userName;
		TextView timeText;
		TextView typeText;
		ImageView thumb;
	}

	private Context context;
	/**
	 * Starts empty so getCount is 0 before any data arrives; setMessages swaps in the caller's
	 * list, and later clear, append and remove change that list itself.
	 */
	private List<Message> messages = new ArrayList<Message>();
	private ImageLoader imageLoader;
	private DisplayImageOptions portraitOptions;
	private DisplayImageOptions coverOptions;

	private View.OnClickListener clickListener;

	public MessageAdapter(Context context) {
		this.context = context;
		// The instance call comes before the static getImageLoader read; the returned instance
		// itself is not kept.
		ImageLoaderHelper.getInstance(context);
		imageLoader = ImageLoaderHelper.getImageLoader();
		// Avatar options use the same placeholder for an empty URI, a failure and loading, and
		// decode as RGB_565 with no alpha. The pre-processor rounds the bitmap before it is
		// cached, so the memory cache holds the round version.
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
						// A null bitmap is passed back unchanged.
						if (bitmap != null) {
							bitmap = com.renrelor.util.BitmapUtils
									.toRoundBitmap(bitmap);
						}
						return bitmap;
					}
				}).build(); // 加载头像
		// Cover options add resetViewBeforeLoading, so a recycled row shows the placeholder
		// instead of the previous row's cover while the new one loads.
		this.coverOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.video_cover_small_img)
				.showImageOnFail(R.drawable.video_cover_small_img)
				.showImageOnLoading(R.drawable.video_cover_small_img)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build(); // 加载视频封面
	}

	public void clear() {
		messages.clear();
		notifyDataSetChanged();
	}

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * 设置消息列表
	 */
	public void setMessages(List<Message> messages) {
		// A null list is ignored and the current messages stay.
		if (messages != null) {
			this.messages = messages;
			notifyDataSetChanged();
		}
	}

	/**
	 * 移除指定的一个消息
	 */
	public boolean removeMessage(Message message) {
		if (messages == null || message == null)
			return false;
		// The list is refreshed even when nothing was removed; the return value tells whether
		// anything was.
		boolean isRemoved = messages.remove(message);
		notifyDataSetChanged();
		return isRemoved;
	}

	/**
	 * 追加消息列表
	 */
	public void appendMessages(List<Message> messages) {
		if (messages != null) {
			// Adds to whatever list is current, which after setMessages is the caller's own list.
			this.messages.addAll(messages);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check; position must be within getCount.
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder = null;
		if (convertView == null) {
			holder = new MessageViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_message, null);
			holder.portrait = (ImageView) convertView
					.findViewById(R.id.iv_message_potrait);
			holder.userName = (TextView) convertView
					.findViewById(R.id.tv_message_username);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.tv_message_type);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_message_time);
			holder.thumb = (ImageView) convertView
					.findViewById(R.id.iv_message_video_thumb);

			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		Message message = messages.get(position);
		// 加载头像
		imageLoader.displayImage(message.getPortait(),
				holder.portrait, portraitOptions);
		// The position tag is set on every bind because a recycled view may now show a different
		// row; the outside listener reads the Integer back from the view.
		holder.portrait.setOnClickListener(this);
		holder.portrait.setTag(Integer.valueOf(position));
		holder.userName.setText(message.getUserName());
		holder.userName.setOnClickListener(this);
		holder.userName.setTag(Integer.valueOf(position));
		// 根据消息类型评论与回复
		String type = "";
		// A type outside 1 to 4 leaves the label empty.
		switch (message.getMessageType()) {
		case 1:
			type = context.getString(R.string.message_type_1);
			break;
		case 2:
			type = context.getString(R.string.message_type_2);
			break;
		case 3:
			type = context.getString(R.string.message_type_3)
					+ message.getContent();
			break;
		case 4:
			type = context.getString(R.string.message_type_4)
					+ message.getContent();
			break;
		}
		holder.typeText.setText(type);
		holder.timeText
				.setText(com.renrelor.util.DisplayUtils.formatRelativeTime(message
						.getCreateTime()));
		// 根据类型加载图片
		if (message.getMessageType() == 2) {
			holder.thumb.setVisibility(View.GONE);
		} else {
			holder.thumb.setVisibility(View.VISIBLE);
			imageLoader.displayImage(message.getThumbUrl(),
					holder.thumb, coverOptions);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only the avatar and user-name views are given this listener, and only those two ids are
		// forwarded.
		switch (v.getId()) {
		case R.id.iv_message_potrait:
		case R.id.tv_message_username:
			if (null != clickListener) {
				clickListener.onClick(v);
			}
			break;
		}
	}

	/**
	 * Scroll callbacks take no action.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
