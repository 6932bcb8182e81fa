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

/**
 * Pager previewing images. Tapping a page shows or hides the title bar and bottom bar together.
 */
public final class PreviewPagerAdapter extends PagerAdapter {
     private ImageLoaderHelper imageManager;
     private List<String> urls = new ArrayList<String>();
    
    LinearLayout bottomBar;
    CommonTitleView titleBar;
   
    public PreviewPagerAdapter(Context context, ArrayList<String> paramArrayList,
      CommonTitleView paramCommonTitleView, LinearLayout paramLinearLayout)
    {
      // The list is held by reference, so clearUrls also empties the caller's list.
      this.urls = paramArrayList;
      this.bottomBar = paramLinearLayout;
      this.titleBar = paramCommonTitleView;
      imageManager = ImageLoaderHelper.getInstance(context);
      
    }

    public final void clearUrls() {
      urls.clear();
      imageManager.clearMemory();
      
    }

    public final void releaseImages() {
    	imageManager.clearMemory();    	
    }

    public final boolean isViewFromObject(View paramView, Object paramObject) {
      return paramView == paramObject;
    }

    public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject) {
      if ((paramObject instanceof PhotoView)) {
        String str = (String)((PhotoView)paramObject).getTag();
        if (!TextUtils.isEmpty(str))
        imageManager.removeFromMemoryCache(str);
      }
      paramViewGroup.removeView((View)paramObject);
    }

    public final int getCount() {
      return this.urls.size();
    }

    public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt) {
      PhotoView photoView = new PhotoView(paramViewGroup.getContext());
      photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      String url = null;
      // An out-of-range position leaves url null. The tag is then null, and destroyItem skips
      // eviction.
      if (paramInt < this.urls.size()) {
        url = this.urls.get(paramInt);
      }

      photoView.setTag(url);
      
      imageManager.displayImage(
    		  FileUtil.toFileUrl(url),
    		  photoView,
    		  R.drawable.image_empty,
    		  ImageLoaderHelper.getNoCacheOptions());
      
      photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener()
      {
        public final void onViewTap(View paramPhotoView, float paramFloat1, float paramFloat2) {
          // Toggles only when both bars agree. If one is GONE and the other VISIBLE, or either is
          // INVISIBLE, nothing changes.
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
      paramViewGroup.addView(photoView, -1, -1);
      return photoView;
    }
  }
