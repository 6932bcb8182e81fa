/*
 * Pages through local images in zoomable PhotoView pages, one page per String array in pages.
 * instantiateItem picks each page's path, stores it as the view's tag and loads it as a file URL
 * with the no-cache options. destroyItem uses that tag to drop the image from the memory cache
 * before removing the view. A tap on any page is forwarded to the PhotoTapCallback, if one is set.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public final class PhotoPagerAdapter extends PagerAdapter {
  private ImageLoaderHelper imageManager;
	/**
	 * Each entry is expected to hold two paths; getImagePath uses index 1 when it is non-empty and
	 * otherwise falls back to index 0.
	 */
	private List<String[]> pages = new ArrayList<String[]>();

	PhotoTapCallback tapListener;

	public PhotoPagerAdapter(Context context) {
	    imageManager = ImageLoaderHelper.getInstance(context);
	}

	public final String getImagePath(int position) {
		// Out-of-range positions, null entries, arrays whose length is not 2 and arrays with both
		// paths empty all give an empty string rather than null. Example: {"a", "b"} gives "b",
		// and {"a", ""} gives "a".
		if (position >= pages.size())
			return "";
		String[] page = pages.get(position);
		if ((page != null) && (page.length == 2)) {
			if (!TextUtils.isEmpty(page[1])) {
				return page[1];
			}
			if (!TextUtils.isEmpty(page[0])) {
				return page[0];
			}
			return "";
		}
		return "";
	}

	public final void clearPages() {
		this.pages.clear();
		imageManager.clearMemory();
		
	}

	public final void setTapListener(PhotoTapCallback tapListener) {
		this.tapListener = tapListener;
	}

	public final void setPages(ArrayList<String[]> page) {
		// A null list is ignored: the current pages stay and no notification is sent.
		if (page == null)
			return;
		this.pages.clear();
		this.pages.addAll(page);
		notifyDataSetChanged();
	}

	public final void releaseImages() {
		imageManager.clearMemory();
		
	}

	/**
	 * POSITION_NONE makes notifyDataSetChanged rebuild every page after setPages.
	 */
	public final int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public final boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the PhotoView itself as the page key, so an identity check is
		// enough.
		return view == object;
	}

	public final void destroyItem(ViewGroup container, int position,
			Object object) {
		if ((object instanceof PhotoView)) {
			String path = (String) ((PhotoView) object).getTag();
			if (!TextUtils.isEmpty(path)) {
				// Eviction uses the raw path taken from the tag, as stored by instantiateItem.
				imageManager.removeFromMemoryCache(path);
			}
		}
		container.removeView((View) object);
	}

	public final int getCount() {
		return this.pages.size();
	}

	public final Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(container.getContext());
		photoView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		String path = getImagePath(position);
		photoView.setTag(path);

		imageManager.displayImage(
				FileUtil.toFileUrl(path), photoView, R.drawable.image_empty,
				ImageLoaderHelper.getNoCacheOptions());
		photoView
				.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					public final void onViewTap(View view, float x,
							float y) {
						if (tapListener != null)
							tapListener.onPhotoTap();
					}
				});
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
	}

	public static abstract interface PhotoTapCallback {
		public abstract void onPhotoTap();
	}
}
