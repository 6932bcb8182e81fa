/*
 * Builds the profile header for a PullToZoomListView: an inflated layout holding a round portrait
 * and a name, where the portrait shrinks as the header's zoom factor drops. Portraits load through
 * the shared image loader. The same placeholder covers the empty, failed and loading states,
 * images are cached in memory and on disk, and each is cut to a circle before display.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public final class UserInfoView implements PullToZoomListView.ZoomHeader {
	private Context context;
	private LinearLayout rootView;
	private TextView nameView;
	private ImageView photoView;
	private DisplayImageOptions imageOptions;

	public UserInfoView(Context context) {
		this.context = context;
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.user_portrait_img_big)
				.showImageOnFail(R.drawable.user_portrait_img_big)
				.showImageOnLoading(R.drawable.user_portrait_img_big)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.preProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						// A null bitmap passes through as null instead of being rounded.
						return bitmap != null ? com.renrelor.util.BitmapUtils.toRoundBitmap(bitmap) : null;
					}
				}).build();
		rootView = (LinearLayout) LayoutInflater.from(this.context).inflate(
				R.layout.view_user_info, null);
		photoView = (ImageView) rootView.findViewById(R.id.user_photo);
		nameView = (TextView) rootView.findViewById(R.id.user_name);
	}

	public View getView() {
		return rootView;
	}

	private float scale = 1.0f;
	/**
	 * Portrait width in pixels, captured on the first qualifying zoom and used as the full size
	 * for every later one.
	 */
	int photoWidth;

	/**
	 * 缩放过程中按比例缩小头像
	 */
	@Override
	public void onZoom(float s) {
		// Only factors strictly between 0.7 and 1.0 resize the portrait; at or outside that range
		// it keeps its last size. Example: photoWidth 200 and s 0.85 give a 170 by 170 portrait,
		// since the width sets both sides and keeps it square.
		if (s < 1.0f && s > 0.7) {
			if (photoWidth == 0) {
				photoWidth = photoView.getWidth();
			}

			if (s < 1.0f) {
				ViewGroup.LayoutParams layoutParams = photoView
						.getLayoutParams();
				layoutParams.width = (int) (photoWidth * s);
				layoutParams.height = (int) (photoWidth * s);
				photoView.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * The portrait and the name share one listener, so either tap is handled alike.
	 */
	public void setHeaderClickListener(View.OnClickListener listener) {
		photoView.setOnClickListener(listener);
		nameView.setOnClickListener(listener);
	}

	public void loadPhoto(String photoUrl) {
		ImageLoaderHelper.getInstance(context);
		ImageLoaderHelper.getImageLoader()
				.displayImage(photoUrl, photoView, imageOptions);
	}

	public void setName(String name) {
		nameView.setText(name);
	}

}
