/*
 * Inflates the project-detail title layout once in the constructor and exposes its root through
 * getContentView, while the other methods push data into the child views it looked up: a user
 * name, a round-cropped photo loaded from a URL, a crescent progress value, a concern label and a
 * completion badge. Clicks on the photo and on the user name both go through onClick to one
 * TitleClickListener callback, and are ignored until setListener supplies one. The two completion
 * drawables are loaded and given bounds at construction, so setComplete can swap them without
 * measuring again.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * 项目详情页面的标题部分View
 */
public final class ProjectDetailTitleView implements View.OnClickListener{
	private Context context;
	private View rootView;
	private TextView userNameText;
	private ImageView userPhoto;
	private CrescentView crescentView;
	private View concernLayout;
	private TextView concernText;
	private ProgressBar concernProgress;
	private TextView completeText;
	/**
	 * Built once and reused by every loadUserPhoto call, so each load shares the same caching,
	 * scaling and round-crop settings.
	 */
	private DisplayImageOptions photoOptions;
	private Drawable completeDrawable;
	private Drawable perfectDrawable;
	private TitleClickListener listener;
	/**
	 * ProjectDetailTitleView的构造函数
	 * @param context	Context上下文
	 */
	public ProjectDetailTitleView(Context context) {
		this.context = context;
		// Inflated with a null parent, so the root is not attached to anything; the caller has to
		// add getContentView() to a container itself.
		this.rootView = LayoutInflater.from(this.context).inflate(R.layout.view_project_detail_title, null);
		this.crescentView = (CrescentView) rootView.findViewById(R.id.project_detail_title_crescent_view);
		this.userPhoto = (ImageView) rootView.findViewById(R.id.project_detail_title_user_photo);
		this.userNameText = (TextView) rootView.findViewById(R.id.project_detail_title_user_name);
		this.concernLayout = rootView.findViewById(R.id.project_detail_title_concern_layout);
		this.concernText = (TextView) rootView.findViewById(R.id.project_detail_title_concern_text);
		this.concernProgress = (ProgressBar) rootView.findViewById(R.id.project_detail_title_concern_progressbar);
		this.completeText = (TextView) rootView.findViewById(R.id.project_detail_title_complete);

		// An empty or failing URL falls back to the default portrait drawable, and
		// resetViewBeforeLoading clears the previous photo so it does not stay visible while a new
		// one loads.
		this.photoOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.user_portrait_img)
		.showImageOnFail(R.drawable.user_portrait_img)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.resetViewBeforeLoading(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.preProcessor(new BitmapProcessor(){
			@Override
			public Bitmap process(Bitmap bitmap) {
				// The pre-processor crops the decoded bitmap to a circle before the library caches
				// it in memory, so the cached copy is already round; a null bitmap is passed on as
				// null.
				return bitmap != null ? com.renrelor.util.BitmapUtils.toRoundBitmap(bitmap) : null;
			}}).build();
		this.completeDrawable  = this.context.getResources().getDrawable( R.drawable.project_complete);
		this.perfectDrawable = this.context.getResources().getDrawable( R.drawable.project_complete_perfect);
		// setCompoundDrawables draws nothing for a drawable whose bounds are empty, so both badges
		// are given their minimum size here once.
		completeDrawable.setBounds(0, 0, completeDrawable.getMinimumWidth(), completeDrawable.getMinimumHeight());
		perfectDrawable.setBounds(0, 0, perfectDrawable.getMinimumWidth(), perfectDrawable.getMinimumHeight());
		// Both views share this listener, so onClick cannot tell them apart and reports either
		// click as the same callback.
		userPhoto.setOnClickListener(this);
		userNameText.setOnClickListener(this);
	}
	
	/**
	 * 隐藏关注布局
	 */
	public final void hideConcern(){
		concernLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 设置圆形进度条的进度。
	 * @param progress	进度条进度
	 * @param max	进度条最大值
	 */
	public final void setProgress(int progress,int max){
		crescentView.setProgress(progress,max);
	}
	
	/**
	 * 设置该ProjectDetailTitleView的点击监听器
	 * @param listener	该ProjectDetailTitleView的点击监听器
	 */
	public final void setListener(TitleClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 通过远程加载用户图片
	 * @param userPhoto	用户图片URL
	 */
	public final void loadUserPhoto(String userPhoto){
		// The returned instance is discarded; the call comes before getImageLoader so that the
		// helper has been given this context before the static loader is used.
		ImageLoaderHelper.getInstance(context);
		ImageLoaderHelper.getImageLoader().displayImage(userPhoto, this.userPhoto, this.photoOptions);
	}
	
	/**
	 * 设置是否为完美完成。
	 * @param isPerfect	是否为完美完成
	 */
	public final void setComplete(boolean isPerfect){
		// The badge is made visible on every call, and no method in this class hides it again.
		// Each branch sets colour, text and right-hand drawable together, so switching between
		// perfect and plain completion leaves nothing from the other state.
		this.completeText.setVisibility(View.VISIBLE);
		if(isPerfect){
			this.completeText.setTextColor(0xFFFFCF5C);
			this.completeText.setText("完美完成");
			this.completeText.setCompoundDrawables(null, null, perfectDrawable, null);
		}else{
			this.completeText.setTextColor(0xFF33D879);
			this.completeText.setText("完成");
			this.completeText.setCompoundDrawables(null, null, completeDrawable, null);
		}
	}
	
	/**
	 * 获取该View的根View
	 * @return	该View的根View
	 */
	public final View getContentView() {
		return rootView;
	}

	/**
	 * 设置用户姓名
	 * @param userName	用户姓名
	 */
	public final void setUserName(String userName){
		userNameText.setText(userName);
	}
	
	/**
	 * 设置文字，比如关注、取消关注等
	 * @param concernText	文字，比如关注、取消关注等
	 */
	public final void setConcernText(String concernText){
		this.concernText.setText(concernText);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, clicks on the photo or name do nothing.
		if(listener != null){
			listener.onJoinClicked();;
		}
	}
	
	/**
	 * 标题栏中各种按钮的监听器
	 */
	public static interface TitleClickListener{
		/**
		 * 用户头像或用户名被点击
		 */
		void onJoinClicked();
	}
}
