/*
 * Shows a copy of the given VideoInfo entries, choosing thumbnail source and download icons from
 * each entry's getCommentCount status. The holder of every inflated row is kept in a synchronized
 * list, so updateProgress can find the row currently bound to an entry and set its progress bar.
 * Each holder records the position it is bound to, and holders compare equal by that position.
 * selectedIndex marks the row that is drawn selected.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.control.view.VideoInfo;
import cn.com.prinofen.mvclip.control.widget.RoundProgressBar;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public final class EditListAdapter extends BaseAdapter {

	private ImageLoaderHelper imageLoader;
	private final Context context;
	private final List<VideoInfo> items;
	private ItemListener listener;
	private final List<ItemHolder> holders;
	private int selectedIndex;

	/**
	 * Row views plus their current position; equals compares another object's hashCode with this
	 * position, so holders bound to the same position are equal.
	 */
	final class ItemHolder {
		private ImageView thumb;
		private TextView title;

		/** 下载状态图标 */
		private ImageView downloadIcon;
		/** 下载进度条 */
		private RoundProgressBar progressBar;
		/** 当前绑定的position */
		private int position;

		@Override
		public boolean equals(Object o) {
			return o != null && o.hashCode() == position;
		}

		@Override
		public int hashCode() {
			return position;
		}
	}

	public interface ItemListener {
	}

	public EditListAdapter(Context context, List<VideoInfo> entries) {
		this.holders = new ArrayList<ItemHolder>(4);
		this.items = new ArrayList<VideoInfo>();
		// -1 means no row is selected, since a row index is never negative.
		this.selectedIndex = -1;

		this.context = context;
		this.items.clear();
		this.items.addAll(entries);
		imageLoader = ImageLoaderHelper.getInstance(context);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * For each tracked holder, the entry at its current position has its title read as an integer
	 * id. The first holder whose id equals entryId gets 100 and percent passed to its progress
	 * bar, and the loop stops there.
	 */
	public void updateProgress(int entryId, int percent) {

		synchronized (holders) {
			for (ItemHolder holder : holders) {
				int position = holder.position;
				VideoInfo entry = items.get(position);

				if (Integer.parseInt(entry.getTitle()) == entryId) {
					holder.progressBar.setProgressAndMax(100.0F, percent);
					break;
				}
			}
		}
	}

	public VideoInfo getItemAt(int postion) {
		// An empty list gives null; with a non-empty list the index must be in range.
		return items != null && items.size() > 0 ? items.get(postion) : null;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			// The position is set here and again on every rebind, so that updateProgress reads the
			// row's current entry.
			holder.position = index;
			convertView = View.inflate(context, R.layout.video_edit_list_item,
					null);
			holder.thumb = (ImageView) convertView
					.findViewById(R.id.selected_item_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.selected_item_text);
			holder.downloadIcon = (ImageView) convertView
					.findViewById(R.id.iv_image_selector_list_item_down);
			holder.progressBar = (RoundProgressBar) convertView
					.findViewById(R.id.image_selector_list_item_down_roundprogressbar);
			convertView.setTag(holder);

			synchronized (holders) {
				// Through the position-based equals, this removes the first tracked holder at the
				// same position before the new one is added.
				holders.remove(holder);
				holders.add(holder);
			}
		} else {
			holder = (ItemHolder) convertView.getTag();
			holder.position = index;// 记录当前position
		}

		// With no entries the view is returned unbound.
		if (items == null || items.size() <= 0) {
			return convertView;
		}

		final VideoInfo item = items.get(index);
		if (item != null) {
			holder.title.setText(item.getAuthor());
			// Status 0 shows the entry's own bitmap, or the default drawable if there is none; any
			// other status loads the URL with the disk thumbnail options.
			if (item.getCommentCount() == 0) {// 状态为0时直接使用已有的Bitmap
				if (item.getImage() == null) {
					holder.thumb.setImageResource(R.drawable.download_default);
				} else {
					holder.thumb.setImageBitmap(item.getImage());
				}
			} else {
				imageLoader.displayImage(item.getUrl(), holder.thumb,
						R.drawable.download_default, ImageLoaderHelper
								.getDiskThumbOptions());
			}

			// Statuses 0 and 3 hide both icons, 1 shows the download icon, and 2 shows the
			// progress bar. Any other value leaves the visibility a recycled row already had.
			switch (item.getCommentCount()) {
			case 0:
				holder.downloadIcon.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				break;

			case 1:
				holder.downloadIcon.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				break;
			case 2:
				holder.downloadIcon.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);

				if ((listener != null)) {
				}
				break;
			case 3:
				holder.downloadIcon.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

		// Selection is set on every bind, so recycled rows do not keep an earlier row's state.
		if (index == selectedIndex) {
			convertView.setSelected(true);
		} else {
			convertView.setSelected(false);
		}
		return convertView;
	}

}
