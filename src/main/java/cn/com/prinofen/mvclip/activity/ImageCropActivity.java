/*
 * Shows one image in a zoomable PhotoView and saves the part currently visible as the cropped
 * copy. The "image_path" extra names the source and "image_crop_path" names the destination. Once
 * the image loads, its aspect ratio sets the starting zoom. The right title icon starts
 * SaveCropTask, which grabs the visible bitmap, writes it to the destination, sets RESULT_OK only
 * on success and then finishes.
 */
package cn.com.prinofen.mvclip.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.util.FileUtil;
import cn.com.prinofen.mvclip.util.MediaUtils;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

/**
 * <p>图片裁剪界面<br>
 */

public class ImageCropActivity extends BaseActivity implements CommonTitleView.TitleClickListener{

	/** 自定义标题栏*/
	private CommonTitleView titleView;
	/** 屏幕宽度*/
	private int screenWidth;
	/** 图片源文件的存放路径*/
	private String sourcePath;
	/** 图片裁剪文件的存放路径*/
	private String cropPath;
	/** 定义大图显示布局 */
	private PhotoView photoView;
	/**image load helper*/
	private ImageLoaderHelper imageLoader;
	
	@Override
	protected final void initViews() {
		imageLoader = ImageLoaderHelper.getInstance(this);
		// 获取屏幕宽度，以适应不同型号的手机
		screenWidth = VideoRecordUtil.getScreenSize(this)[0];
		setContentView(R.layout.activity_image_crop);
	}

	@Override
	protected final void initData() {
		titleView = (CommonTitleView) findViewById(R.id.image_crop_common_title_view);
		photoView = (PhotoView) findViewById(R.id.image_crop_photoview);
		titleView.setTitle(R.string.image_crop_preview_crop);
		titleView.setLeftIcon(R.drawable.btn_publish_cancel);
		titleView.setRightIcon(R.drawable.btn_publish_finish);
		//图片显示区域的高度与屏幕宽度一致
		android.widget.FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) photoView.getLayoutParams();
		// The display area's height becomes the screen width, and onLoadingComplete later zooms
		// about the point (screenWidth/2, screenWidth/2).
		layoutParams.height = screenWidth;
		titleView.setClickListener(this);
	}

	@Override
	protected final void initEvents() {
		if (getIntent() != null) {
			// 绑定图片
			sourcePath = getIntent().getStringExtra("image_path");
			cropPath = getIntent().getStringExtra("image_crop_path");
			imageLoader.displayImage(FileUtil.toFileUrl(sourcePath), photoView, ImageLoaderHelper.getNoCacheOptions(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted (String imageUri, View view) {}
				@Override
				public void onLoadingFailed (String imageUri, View view, FailReason failReason) {}
				@Override
				public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage) {
					// maxScale is the long side divided by the short side, read from the file
					// header only, since inJustDecodeBounds decodes no pixels. Example: a 1000x250
					// strip gives 4, and a square image gives 1. It stays 0 when the path is empty
					// or the bounds are unreadable, and then the view keeps its default scales.
					float maxScale = 0;
					if (!TextUtils.isEmpty(sourcePath)) {
						// 先检测是否瘦长条，瘦长条需要放大
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(sourcePath, options);
						float width = options.outWidth;
						float height = options.outHeight;
						if (width > 0 && height > 0) {
							if (width > height) {
								maxScale = width / height;
							} else {
								maxScale = height / width;
							}
						}
					}
					if (maxScale != 0) {
						// Max and medium are raised by maxScale rather than replaced, so they stay
						// above the new minimum that is set after them; the view then animates to
						// that minimum.
						photoView.setMaximumScale(photoView.getMaximumScale() + maxScale);
						photoView.setMediumScale(photoView.getMediumScale() + maxScale);
						photoView.setMinimumScale(maxScale);
						photoView.setScale(maxScale, screenWidth/2, screenWidth/2, true);
					}
				}
				@Override
				public void onLoadingCancelled (String imageUri, View view) {}
			});
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
        	//清理缓存
        	ImageLoaderHelper.clearMemory();
        }
    }
	
	/**
	 * <p>点击标题栏上的操作事件<br>
	 *
	 * @param position 点击控件类型 0 左边按钮  1. 右边按钮 
	 */
	@Override
	public final void onTitleClick(int position) {
		// Finishing here sets no result, so the calling preview leaves that page's path unchanged.
		if (position == 0) {
			finish();
		} else if (position == 1) {
			// 点击了完成事件，保存出大图的图片，并返回
			SaveCropTask task = new SaveCropTask();
			task.execute();
		}
	}

	/** 保存图片的线程 */
	private final class SaveCropTask extends AsyncTask {
		/** 在UI线程中取得的可见区域图片 */
		private Bitmap bitmap;
		protected final void onPreExecute() {
			super.onPreExecute();
			// The visible region is read from the view on the UI thread; doInBackground only
			// writes the bitmap captured here.
			bitmap = photoView.getVisibleRectangleBitmap();
		}
		protected final Object doInBackground(Object... params) {
			if (bitmap != null) {
				return MediaUtils.saveBitmap(cropPath, bitmap);
			} else {
				return false;
			}
		}
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The screen finishes even when the save fails, and the preview then sees it as a
			// cancel.
			if ((Boolean) result) {
				setResult(RESULT_OK);
			}
			finish();
		}
	}
}
