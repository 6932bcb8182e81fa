/*
 * Pages through a list of image URLs in zoomable PhotoView pages and shows or hides a title bar
 * and a bottom bar together when a page is tapped. instantiateItem tags each view with its URL and
 * loads the image with the no-cache options. destroyItem uses that tag to evict the image from the
 * memory cache. The adapter works directly on the list the caller passed in, so clearUrls and the
 * caller's own changes act on the same list.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public final class PreviewPagerAdapter extends PagerAdapter {
     private ImageLoaderHelper imageManager;
     private List<String> urls = new ArrayList<String>();
    
    LinearLayout bottomBar;
    CommonTitleView titleBar;
   
    public PreviewPagerAdapter(Context context, ArrayList<String> urls,
      CommonTitleView titleBar, LinearLayout bottomBar)
    {
      // Stores the caller's list reference, not a copy; getCount reads its size directly.
      this.urls = urls;
      this.bottomBar = bottomBar;
      this.titleBar = titleBar;
      imageManager = ImageLoaderHelper.getInstance(context);
      
    }

    public final void clearUrls() {
      // Also empties the caller's list, since the adapter holds that same list.
      urls.clear();
      imageManager.clearMemory();
      
    }

    public final void releaseImages() {
    	imageManager.clearMemory();    	
    }

    public final boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
      if ((object instanceof PhotoView)) {
        String url = (String)((PhotoView)object).getTag();
        // Eviction uses the raw URL taken from the tag; a null or empty tag skips it.
        if (!TextUtils.isEmpty(url))
        imageManager.removeFromMemoryCache(url);
      }
      container.removeView((View)object);
    }

    public final int getCount() {
      return this.urls.size();
    }

    public final Object instantiateItem(ViewGroup container, int position) {
      PhotoView photoView = new PhotoView(container.getContext());
      photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      String url = null;
      // Past the end the URL stays null, and null becomes both the tag and the value passed to
      // toFileUrl.
      if (position < this.urls.size()) {
        url = this.urls.get(position);
      }

      photoView.setTag(url);
      
      imageManager.displayImage(
    		  FileUtil.toFileUrl(url),
    		  photoView,
    		  R.drawable.image_empty,
    		  ImageLoaderHelper.getNoCacheOptions());
      
      photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener()
      {
        public final void onViewTap(View view, float x, float y) {
          // The bars change only when both share a state: both GONE become VISIBLE and both
          // VISIBLE become GONE. Any mixed state is left unchanged.
          if ((titleBar.getVisibility() == View.GONE) && 
            (bottomBar.getVisibility() == View.GONE)) {
            titleBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
          }
          else if ((titleBar.getVisibility() == View.VISIBLE) && 
            (bottomBar.getVisibility() == View.VISIBLE)) {
            titleBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
          }
        }
      });
      container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      return photoView;
    }
  }
