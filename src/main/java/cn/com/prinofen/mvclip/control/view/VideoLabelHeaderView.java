/*
 * Header for a label's video list, made of a cover image, an optional description and a join
 * button. It is inflated once and exposed through getView. bindLabel fills in the description and
 * starts loading the cover from the label's picture URL. Join-button clicks go to a
 * JoinClickListener when one is set. The cover height is fixed in the constructor from the screen
 * width.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 用于显示视频标签的头布局，包括其基本描述，和参与操作按钮
 */
public final class VideoLabelHeaderView implements View.OnClickListener{
	private Context context;
	private View rootView;
	private ImageView coverImage;
	private View descLayout;
	private TextView descText;
	private View joinButton;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	private JoinClickListener listener;
	public VideoLabelHeaderView(Context context) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.ui_label_videos_header, null);
		coverImage = (ImageView) rootView.findViewById(R.id.ui_label_videos_header_imageview);
		descLayout = rootView.findViewById(R.id.ui_label_videos_header_des_layout);
		descText = (TextView)rootView.findViewById(R.id.ui_label_videos_header_des_tv);
		joinButton = rootView.findViewById(R.id.ui_label_videos_header_join);
		joinButton.setOnClickListener(this);;
		// The returned instance is discarded; the call comes before getImageLoader so the helper
		// has been given this context.
		ImageLoaderHelper.getInstance(this.context);
		imageLoader = ImageLoaderHelper.getImageLoader();
        
        // The default background is shown while loading, for an empty URL and on failure. RGB_565
        // stores 2 bytes per pixel and has no alpha.
        displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.activity_default_bg)
		.showImageOnFail(R.drawable.activity_default_bg)
		.showImageOnLoading(R.drawable.activity_default_bg)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        
        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        // Same width ratio as the banner pager: a 720-pixel-wide screen gives 720 / 2.34 ≈ 307
        // pixels.
        layoutParams.height = (int) (this.context.getResources().getDisplayMetrics().widthPixels / 2.34F);
        coverImage.setLayoutParams(layoutParams);
	}
	
	/**
	 * 隐藏参与按钮
	 */
	public final void hideJoinButton() {
		joinButton.setVisibility(View.GONE);
	}
	
	public final void setListener(JoinClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 用于显示视频标签的描述等信息
	 * @param label
	 */
	public final void bindLabel(VideoLabel label){
		// A null label leaves every view as it was.
		if(label == null){
			return;
		}
		// The description row is hidden for null or empty text and shown again otherwise, so
		// binding a label with text after an empty one brings it back.
		if(TextUtils.isEmpty(label.getDescription())){
			descLayout.setVisibility(View.GONE);
		}else{
			descLayout.setVisibility(View.VISIBLE);
			descText.setText(label.getDescription());
		}
		// A null or empty picture URL shows the default background, as set in displayOptions.
		imageLoader.displayImage(label.getPicture(), coverImage, displayOptions);
	}
	
	/**
	 * 获取该View的根View
	 * @return	该View的根View
	 */
	public final View getView() {
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Clicks are forwarded only when they come from the join button and a listener is set.
		if(v == joinButton && listener != null){
			listener.onJoinClicked();
		}
	}
	
	public static interface JoinClickListener{
		void onJoinClicked();
	}
}
