/*
 * Runs an endless banner pager. With more than one label, getCount reports Integer.MAX_VALUE and
 * each pager position maps to label position % size, so swiping wraps around. One destroyed page
 * holder is kept and reused by the next instantiateItem. Each image view is tagged with its pager
 * position, which a click maps back to a label, and setPrimaryItem loads the image again for the
 * current page.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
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

public final class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private OnBannerClickListener listener;
	private Context context;
	private List<VideoLabel> labels;
	
	public interface OnBannerClickListener {
		public void onBannerClick(VideoLabel label);
	}
	
	public BannerPagerAdapter(Context context) {
		this.context = context;
		this.labels = Collections.synchronizedList(new ArrayList<VideoLabel>());
		
		ImageLoaderHelper.getInstance(context);
		imageLoader = ImageLoaderHelper.getImageLoader();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.activity_default_bg)
				.showImageOnFail(R.drawable.activity_default_bg)
				.showImageOnLoading(R.drawable.activity_default_bg).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
	}
	
	/**
	 * 将pager的位置换算为数据中的真实位置
	 */
	public int getRealPosition(int position) {
		// With 5 labels, pager position 12 maps to 12 % 5 = 2; with no labels every position maps
		// to 0.
		return labels.size() > 0 ? position % labels.size() : 0;
	}
	
	public void setListener(OnBannerClickListener listener) {
		this.listener = listener;
	}
	
	public void setLabels(List<VideoLabel> labels) {
	    this.labels.clear();
	    this.labels.addAll(labels);
	    notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the most recently destroyed holder is kept; a later destroy overwrites it before it
		// is reused.
		recycledHolder = (BannerPageHolder) object;
		container.removeView(((BannerPageHolder)object).image);
	}

	@Override
	public int getCount() {
		// One label gives a count of 1, so no wrapping; no labels gives 0.
		return labels.size() > 1 ? Integer.MAX_VALUE : labels.size();
	}

	final class BannerPageHolder {
		ImageView image;
	}
	
	BannerPageHolder recycledHolder = null;
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BannerPageHolder holder = null;
		// Reuse the waiting holder if there is one, and clear it so that two pages never share it.
		if (recycledHolder == null) {
			holder = new BannerPageHolder();
			holder.image = new ImageView(context);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		else {
			holder = recycledHolder;
			recycledHolder = null;
		}
		
		// The tag holds the pager position, not the label index; onClick does the modulo.
		holder.image.setTag(position);
		holder.image.setOnClickListener(this);
		container.addView(holder.image);
		
		// With no labels the page is added without an image load.
		if (labels.size() > 0) {
			imageLoader.displayImage(labels.get(position % labels.size()).getPicture(), 
					holder.image, displayOptions);	
		}
		
		return holder;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The returned object is the holder, so a page matches by its image view's identity.
		return  object != null && ((BannerPageHolder)object).image == view;
	}
	
	@Override
	public void onClick(View v) {
		if (listener != null) {
			int position = (Integer) v.getTag();
			listener.onBannerClick(labels.size() > 0 ? labels.get(position % labels.size()) : null);
		}
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		
		BannerPageHolder holder = (BannerPageHolder) object;
		// The image is loaded again for the page that becomes primary, using the same
		// position-to-label mapping.
		if (labels.size() > 0) {
			imageLoader.displayImage(labels.get(position % labels.size()).getPicture(), 
					holder.image, displayOptions);
		}
	}

}
