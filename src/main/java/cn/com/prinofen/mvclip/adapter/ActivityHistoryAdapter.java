/*
 * Shows one image row per VideoLabel. The labels live in a synchronized list that setLabels
 * replaces and addLabels extends, and each change refreshes the list. getView loads each label's
 * picture through the shared image loader and stores the label as the image view's tag. The
 * adapter is also the click listener, so it reads that tag back to tell its listener which label
 * was tapped. The divider is hidden on the last row only.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ActivityHistoryAdapter extends BaseAdapter implements View.OnClickListener {
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private OnLabelClickListener listener;
	private Context context;
	private List<VideoLabel> labels;
	
	public interface OnLabelClickListener {
		public void onLabelClick(VideoLabel label);
	}
	
	public ActivityHistoryAdapter(Context context) {
		this.context = context;
		this.labels = Collections.synchronizedList(new ArrayList<VideoLabel>());
		
		// The return value of getInstance is discarded; only the loader from the static
		// getImageLoader call is kept.
		ImageLoaderHelper.getInstance(context);
		imageLoader = ImageLoaderHelper.getImageLoader();
		// One default drawable serves as placeholder for an empty URI, a failed load and an
		// ongoing load, and images are cached in both memory and disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.activity_default_bg)
				.showImageOnFail(R.drawable.activity_default_bg)
				.showImageOnLoading(R.drawable.activity_default_bg).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
	}
	
	public void setListener(OnLabelClickListener listener) {
		this.listener = listener;
	}
	
	public void setLabels(List<VideoLabel> labels) {
		// A null list is ignored and the current rows stay; an empty list clears every row.
		if (labels != null) {
		    this.labels.clear();
		    this.labels.addAll(labels);
		    notifyDataSetChanged();
		}
	}
	
	public void addLabels(List<VideoLabel> labels) {
		// A null or empty list changes nothing and skips the refresh.
		if (labels != null && labels.size() > 0) {
			this.labels.addAll(labels);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		return position < labels.size() ? labels.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	final class HistoryViewHolder {
		ImageView image;
		View deliverView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder = null;
		if (convertView == null) {
			holder = new HistoryViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_history_list, null);
			holder.image = (ImageView) convertView.findViewById(R.id.item_activity_history_list_imageview);
			holder.deliverView = convertView.findViewById(R.id.deliver);
			
			ViewGroup.LayoutParams params = holder.image.getLayoutParams();
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// The height is the screen width divided by 2.34, so a 1080 px wide screen gives (int)
			// 461.5 = 461 px. It is set only when a row is inflated, and recycled rows keep it.
			int height = (int) (metrics.widthPixels / 2.34f);
			params.height = height;
			holder.image.setLayoutParams(params);
			
			// Set once per inflated row; the label it reports comes from the tag, which is
			// refreshed on every bind.
			holder.image.setOnClickListener(this);
			convertView.setTag(holder);
		}
		else {
			holder = (HistoryViewHolder) convertView.getTag();
		}
		
		VideoLabel label = null;
		
		if (position < labels.size()) {
			label = labels.get(position);
		}
		
		holder.image.setTag(label);
		imageLoader.displayImage(label.getPicture(), holder.image, displayOptions);
		
		holder.deliverView.setVisibility(View.VISIBLE);
		// Visibility is reset to visible first, because a recycled row may have been the last row
		// before.
		if (position == getCount() - 1) {
			holder.deliverView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// Only the row image's id is handled; any other view that is clicked does nothing.
		switch (v.getId()) {
			case R.id.item_activity_history_list_imageview: {
				if (listener != null) {
					listener.onLabelClick((VideoLabel) v.getTag());
				}
			}
			break;
			
			default:
			break;
		}
	}

}
