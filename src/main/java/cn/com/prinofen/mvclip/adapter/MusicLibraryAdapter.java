/*
 * Backs a list of local music entries, showing each entry's name, description and formatted
 * duration, with one row highlighted. The adapter keeps the caller's list itself and treats a null
 * list as empty. The highlighted row comes from selectedPosition, which starts at 0 and changes
 * only through setSelectedPosition.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity_model.LocalMusicLoader;
import cn.com.prinofen.mvclip.util.TimeFormatter;

import java.util.List;

public final class MusicLibraryAdapter extends BaseAdapter {
	private final String TAG = "VideoBeautifyMusicAdapter";
	private final Context context;
	private final List<LocalMusicLoader.LocalMusic> musicList;
	/**
	 * Starts at 0, so the first row is highlighted until set otherwise.
	 */
	private int selectedPosition = 0;

	public MusicLibraryAdapter(Context context,
			List<LocalMusicLoader.LocalMusic> list) {
		this.context = context;
		this.musicList = list;
	}

	/**
	 * Does not refresh the list; the caller must call notifyDataSetChanged for the new highlight
	 * to be drawn.
	 */
	public final void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public final int getCount() {
		return musicList == null ? 0 : musicList.size();
	}

	@Override
	public final Object getItem(int position) {
		// A null or empty list gives null; any other position goes straight to get, which throws
		// when out of range.
		if (musicList == null || musicList.size() <= 0)
			return null;
		return musicList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LocalMusicViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new LocalMusicViewHolder();
			convertView = View.inflate(context,
					R.layout.video_beautify_local_music_list_item, null);
			viewHolder.itemView = (RelativeLayout) convertView
					.findViewById(R.id.local_music_list_item);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.local_music_name);
			viewHolder.introductionView = (TextView) convertView
					.findViewById(R.id.local_music_introduction);
			viewHolder.playTimeView = (TextView) convertView
					.findViewById(R.id.local_music_play_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LocalMusicViewHolder) convertView.getTag();
		}
		// With no list or a null entry, a recycled row keeps its previous text.
		if (musicList != null && musicList.size() > 0) {
			LocalMusicLoader.LocalMusic localMusic = musicList.get(position);
			if (localMusic != null) {
				viewHolder.nameView.setText(localMusic.getName());
				viewHolder.introductionView.setText(localMusic.getIntroduction());
				// Both branches set a color on each bind, so a recycled row does not keep an old
				// highlight.
				if (selectedPosition == position) {
					viewHolder.itemView.setBackgroundColor(0xFFEAECED);
				} else {
					viewHolder.itemView.setBackgroundColor(0x00FFFFFF);
				}
				// The duration is stored as a string and parsed as an int; a non-numeric value
				// throws NumberFormatException from inside getView.
				String time = TimeFormatter.formatTime(Integer.parseInt(localMusic.getDuration()), "00:00");
				viewHolder.playTimeView.setText(time);
			}
		}
		return convertView;
	}

	final class LocalMusicViewHolder {
		RelativeLayout itemView;
		TextView introductionView;
		TextView nameView;
		TextView playTimeView;
	}
}
