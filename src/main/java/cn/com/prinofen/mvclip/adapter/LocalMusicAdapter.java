/*
 * Fills a list with one row per local music entry. Each row shows the file name without its last
 * four characters, the introduction, and a mix of download icon, progress ring and duration chosen
 * by the entry's download state. Each row holder that getView inflates is recorded in holders.
 * updateProgress can then find the row showing a given item and set its progress ring without
 * rebinding. Recycled holders get their position rewritten on each bind, so lookups always use the
 * row a holder shows now. selectedPosition picks the highlighted row and takes effect on the next
 * getView.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity_model.LocalMusicLoader;
import cn.com.prinofen.mvclip.control.widget.RoundProgressBar;
import cn.com.prinofen.mvclip.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public final class LocalMusicAdapter extends BaseAdapter {
	private Context context;

	private DownloadCallback listener;

	/**
	 * Row index drawn with the highlight color; the default of 0 highlights the first row until
	 * setSelectedPosition is called.
	 */
	private int selectedPosition = 0; // 选中的位置

	public static interface DownloadCallback {}

	final class MusicViewHolder {
		TextView nameText;
		TextView introText;
		TextView playTimeText;
		RelativeLayout rowLayout;
		private ImageView downIcon;
		private RoundProgressBar progressBar;

		/**
		 * Index of the row this holder currently shows, rewritten by getView on every bind; it
		 * doubles as the hash code, so equality compares positions.
		 */
		private int position;

		@Override
		public int hashCode() {
			return position;
		}

		@Override
		public boolean equals(Object o) {
			if (null != o) {
				// Two objects count as equal when the other's hash code matches this position; for
				// two holders that means they show the same row.
				return o.hashCode() == position ? true : false;
			}
			Log.e("tag", "o.hashCode() ==" + o);
			return false;
		}

	}

	/**
	 * Holders created by getView; both getView and updateProgress synchronize on this list before
	 * touching it.
	 */
	private final List<MusicViewHolder> holders;

	private final List<LocalMusicLoader.LocalMusic> musicList;

	public LocalMusicAdapter(Context con, List<LocalMusicLoader.LocalMusic> ml) {
		context = con;
		musicList = ml;
		holders = new ArrayList<MusicViewHolder>();
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	/**
	 * Updates only the first holder whose current row has this remoteId, with a max of 100. Rows
	 * without a holder are skipped. A row's remote id is its material index.
	 */
	public void updateProgress(int remoteId, int progress) {
		synchronized (holders) {
			for (MusicViewHolder holder : holders) {
				// The item's index is turned into a string and parsed back to an int for the
				// comparison, so holder.position must be a valid index into musicList.
				int id = Integer.parseInt(String.valueOf(musicList
						.get(holder.position).getIndex()));
				if (id == remoteId) {
					holder.progressBar.setProgressAndMax((float) 100, progress);
					return;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return musicList != null ? musicList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Yields null for a null or empty list; otherwise position must be in range.
		return musicList != null && musicList.size() > 0 ? musicList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicViewHolder holder = null;
		if (convertView == null) {
			holder = new MusicViewHolder();
			holder.position = position;
			convertView = View.inflate(context,
					R.layout.video_edit_recommend_music, null);

			holder.rowLayout = (RelativeLayout) convertView
					.findViewById(R.id.local_music_list_item);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.local_music_name);
			holder.introText = (TextView) convertView
					.findViewById(R.id.local_music_introduction);
			holder.playTimeText = (TextView) convertView
					.findViewById(R.id.local_music_play_time);
			holder.downIcon = (ImageView) convertView
					.findViewById(R.id.list_item_down);
			holder.progressBar = (RoundProgressBar) convertView
					.findViewById(R.id.list_item_down_roundprogressbar);
			convertView.setTag(holder);
			synchronized (holders) {
				// remove matches by position through equals, so one earlier holder recorded for
				// the same row is dropped before the new one is added.
				holders.remove(holder);
				holders.add(holder);
			}
		} else {
			holder = (MusicViewHolder) convertView.getTag();
			holder.position = position;
		}

		if (musicList != null && musicList.size() > 0) {
			LocalMusicLoader.LocalMusic localMusic = musicList.get(position);
			if (localMusic != null) {
				String name = localMusic.getFileName();
				// 去掉文件扩展名
				if (name.length() > 4) {
					name = name.substring(0, name.length() - 4);
				}
				holder.nameText.setText(name);
				holder.introText.setText(localMusic.getIntroduction());
				// State 0 shows only the duration (when known), 1 only the download icon, 2 only
				// the progress ring, 3 only the duration; any other value leaves the views as the
				// previous bind set them.
				switch (localMusic.getDownloadState()) {
				case 0:

					holder.downIcon.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
					if (localMusic.getDuration() != null) {
						// The duration string must parse as an int; it is formatted by
						// TimeFormatter with "00:00" as the second argument.
						holder.playTimeText.setText(TimeFormatter.formatTime(
								Integer.parseInt(localMusic.getDuration()), "00:00"));
						holder.playTimeText.setVisibility(View.VISIBLE);
					} else {
						holder.playTimeText.setVisibility(View.GONE);
					}
					break;
				case 1:

					holder.downIcon.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.GONE);
					holder.playTimeText.setVisibility(View.GONE);
					break;
				case 2:

					holder.downIcon.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.playTimeText.setVisibility(View.GONE);

					if (listener != null) {
						DownloadCallback callback = listener;
					}
					break;
				case 3:

					holder.downIcon.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
					holder.playTimeText.setVisibility(View.VISIBLE);
					// Unlike state 0, this branch formats the duration without checking it for
					// null.
					holder.playTimeText.setText(TimeFormatter.formatTime(
							Integer.parseInt(localMusic.getDuration()), "00:00"));
					break;
				default:
					break;
				}

				// The selected row gets an opaque light grey; other rows get a colour with zero
				// alpha, so the background shows through.
				if (selectedPosition == position) {
					holder.rowLayout.setBackgroundColor(0xffeaeced);
				} else {
					holder.rowLayout.setBackgroundColor(0x00ffffff);
				}
			}
		}
		return convertView;
	}

}
