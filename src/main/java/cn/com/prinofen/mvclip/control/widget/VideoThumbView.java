/*
 * A RelativeLayout holding two full-size ImageViews created in code. The lower one shows a
 * placeholder image centered over a list background drawable; the upper one is a thumbnail view
 * that callers fill through getThumbView.
 */
package cn.com.prinofen.mvclip.control.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.prinofen.mvclip.R;

public class VideoThumbView extends RelativeLayout {
	private ImageView backgroundView;
	private ImageView thumbView;

	public final ImageView getThumbView() {
		return thumbView;
	}

	private Context context;

	public VideoThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		initViews();
	}

	public VideoThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		initViews();
	}
	
	private void initViews(){
		backgroundView = new ImageView(context);
		// thumbView is added last, so it draws above the placeholder. FIT_CENTER scales the
		// thumbnail to fit while keeping its aspect ratio, which leaves the background visible
		// around it.
		thumbView = new ImageView(context);
		thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		backgroundView.setScaleType(ImageView.ScaleType.CENTER);
		backgroundView.setBackgroundResource(R.drawable.deliver_list);
		backgroundView.setImageResource(R.drawable.video_cover_big_img);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(backgroundView, params);
		addView(thumbView, params);
	}

}
