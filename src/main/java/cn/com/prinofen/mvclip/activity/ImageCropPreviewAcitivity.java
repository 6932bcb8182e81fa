/*
 * Pages through the images passed in the "images" extra, lets the user crop each one, and then
 * hands the list on to PhotoMovieActivity. Each page is a String[2] in cropItems: [0] holds the
 * original path and [1] the cropped file's path, which is set only after ImageCropActivity returns
 * RESULT_OK. Crops go into a per-session directory created in initEvents. Leaving without any crop
 * deletes that directory; leaving after a crop asks for confirmation first. The done button sends
 * each page's cropped path when there is one, otherwise the original.
 */
package cn.com.prinofen.mvclip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.PhotoPagerAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.MessageDialog;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.widget.MyViewPager;
import cn.com.prinofen.mvclip.util.FileUtil;
import cn.com.prinofen.mvclip.util.MediaSelector;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>图片裁剪预览界面<br>
 * 点击完成按钮，会将图片路径（已裁剪的使用裁剪后的路径）传到下一界面<br>
 */

public class ImageCropPreviewAcitivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PhotoPagerAdapter.PhotoTapCallback, CommonTitleView.TitleClickListener{
	/** 预览只能够左右翻动*/
	private MyViewPager viewPager;
	/** 预览界面的自定义标题栏*/
	private CommonTitleView titleView;
	/** 预览界面的底部栏*/
	private RelativeLayout bottomLayout;
	/** 预览界面完成按钮*/
	private TextView okText;
	/** 单例维护图片选取状态*/
	private MediaSelector selectionManager;
	/** 自定义dialog，显示退回上一界面的提示*/
	MessageDialog dialog;
	/** 图片路径，[0]为原图路径，[1]为裁剪后的图片路径*/
	private ArrayList<String[]> cropItems = new ArrayList<String[]>();
	/** 预览adapter，存储预览图片地址*/
	private PhotoPagerAdapter previewAdapter;
	/** 预览界面图片的position*/
	private int currentPosition;
	/** 是否已裁剪过图片*/
	private boolean modified;
	/** 裁剪图片的存放目录*/
	String cropDir;
	
	/**
	 * The file name is the page index, so a page always maps to the same file: page 2 becomes
	 * cropDir + "/2.jpg", and cropping it again overwrites that file. onActivityResult relies on
	 * this by rebuilding the path instead of reading it from the result.
	 */
	private String buildCropPath() {
		StringBuffer cropPath = new StringBuffer();
		cropPath.append(cropDir);
		cropPath.append("/");
		cropPath.append(currentPosition);
		cropPath.append(".jpg");
		return cropPath.toString();
	}
	
	/**
	 * 给预览界面的自定义标题设置界面title
	 */
	private void updateTitle() {
		int selectedImageCount = 0;
		if (selectionManager != null) {
			selectedImageCount = selectionManager.getSelectedMap().size();
		}
		// Shows the one-based page (index 0 shows 1) against the selector's selected count, not
		// against the number of pages here.
		titleView.setTitleText(getString(R.string.title_image_select_chang_num, currentPosition + 1, selectedImageCount));
	}

	@Override
	protected final void initViews() {
		selectionManager = MediaSelector.getInstance();
		setContentView(R.layout.activity_image_crop_preview);
	}

	/**
	 * <p>标题栏监听事件<br>
	 *
	 * @param position 点击控件类型 0 左边按钮  1. 右边按钮 
	 */
	@Override
	public final void onTitleClick(int position) {
		if (position == 0) {
			// The title's back button and the hardware back key behave alike: if a crop was made
			// they ask through the dialog, otherwise they delete the crop directory and finish.
			if (modified) {
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			} else {
				if (!TextUtils.isEmpty(cropDir)) {
					//删除目录
					FileUtil.deleteDirectory(new File(cropDir));
				}
				finish();
			}
		} else if (position == 1) {
			// Request code 1 is the code onActivityResult checks; the crop path is built from
			// currentPosition now and built again when the result returns.
			Intent intent = new Intent(this, ImageCropActivity.class);
			intent.putExtra("image_path", previewAdapter.getImagePath(currentPosition));
			intent.putExtra("image_crop_path", buildCropPath());
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected final void initData() {
		dialog = new MessageDialog(this);
		dialog.setContentText(R.string.image_crop_preview_back);
		// The negative button confirms leaving, so it deletes every crop made this session before
		// finishing; the positive button only dismisses the dialog.
		dialog.setNegativeButton(R.string.image_crop_preview_back_ok, new View.OnClickListener() {
			public final void onClick(View v) {
				if (!TextUtils.isEmpty(cropDir)) {
					//删除目录
					FileUtil.deleteDirectory(new File(cropDir));
				}
				finish();
			}
		});
		dialog.setPositiveButton(R.string.login_no, new View.OnClickListener() {
			public final void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.hideTopLine();
		titleView = (CommonTitleView) findViewById(R.id.image_crop_priview_common_title_view);
		viewPager = (MyViewPager) findViewById(R.id.image_crop_preview_viewpager);
		bottomLayout = (RelativeLayout) findViewById(R.id.image_crop_preview_bottom);
		okText = (TextView) findViewById(R.id.image_crop_preview_ok);
		previewAdapter = new PhotoPagerAdapter(this);
		viewPager.setAdapter(previewAdapter);
		
		//标题栏显示样式处理
		titleView.setRightTextColor(R.color.image_preview_text);
		titleView.setRightTextResource(R.string.image_crop_preview_crop);
		previewAdapter.setTapListener(this);
		titleView.setClickListener(this);
		
		viewPager.setOnPageChangeListener(this);
		okText.setOnClickListener(this);
	}
	
	@Override
	protected final void initEvents() {
		StringBuffer cropPath = new StringBuffer();
		cropPath.append(AppContext.getInstance().getImgDir()).append("/");
		long current = System.currentTimeMillis();//当前时间毫秒数
		Date date = new Date(current);
		// The directory is named with the literal VID_ followed by the current time to the second,
		// under the app image directory, so each opening of this screen gets its own folder;
		// mkdirs also creates any missing parents.
		SimpleDateFormat sdf = new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss");
		cropPath.append(sdf.format(date));
		cropDir = cropPath.toString();
		File file = new File(cropDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		//绑定intent
		if (getIntent() != null) {
			// Only [0] is filled here; [1] stays null until a crop succeeds, and onClick reads a
			// null [1] as "not cropped".
			cropItems.clear();
			List<String> paths = getIntent().getStringArrayListExtra("images");
			if (paths != null) {
				for(String p : paths) {
					String[] item = new String[2];
					item[0] = p;
					cropItems.add(item);
				}
			}
			previewAdapter.setPages(cropItems);
		}
		updateTitle();
		
		// The done button needs at least 4 selected images and checks no upper bound here; the
		// count comes from the selector, not from cropItems.
		int numSelectedImage = 0;//已选取图片数量
		if (selectionManager != null) {
			numSelectedImage = selectionManager.getSelectedMap().size();
		}
		//判断已选取图片数量
		if (numSelectedImage < 4) {
			//已选图片不足4张时不能够点击发布按钮
			okText.setEnabled(false);
			okText.setText(getString(R.string.image_preview_ok_disable, numSelectedImage, MediaSelector.getFixedLimit()));
		} else {
			//选取图片数量处于合理范围该界面可以点击按钮
			okText.setEnabled(true);
			okText.setText(Html.fromHtml(getString(R.string.image_crop_preview_ok, numSelectedImage, MediaSelector.getFixedLimit())));
		}
	}
	
	/**
	 * <p>切换标题栏与底部栏的显示<br>
	 */
	@Override
	public final void onPhotoTap() {
		// Both bars toggle together; if only one of them is visible, the tap changes nothing.
		if (titleView.getVisibility() == View.GONE && bottomLayout.getVisibility() == View.GONE) {
			titleView.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else if (titleView.getVisibility() == View.VISIBLE && bottomLayout.getVisibility() == View.VISIBLE) {
			titleView.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// A cancelled or failed crop never reaches this line, so an earlier crop of the
				// page stays in use; notifyDataSetChanged lets the adapter see the new path.
				cropItems.get(currentPosition)[1] = buildCropPath();
				if (!modified) {
					modified = true;
				}
				if (previewAdapter != null) {
					previewAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 完成按钮事件，将图片路径传到下一界面，已裁剪的图片使用裁剪后的路径
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_crop_preview_ok:
			// Example: with the items [a, null] and [b, dir/1.jpg], the list sent is [a,
			// dir/1.jpg], kept in page order.
			ArrayList<String> paths = new ArrayList<String>(cropItems.size());
			for (String[] item : cropItems) {
				if (!TextUtils.isEmpty(item[1])) {
					paths.add(item[1]);
				} else {
					paths.add(item[0]);
				}
			}
			Intent intent = new Intent(this, PhotoMovieActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("paths", paths);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/** 预览界面滑动方法*/
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	/** 预览界面选中图片所在的位置*/
	public void onPageSelected(int position) {
		// currentPosition sets both the title and the crop file name used by the crop button.
		this.currentPosition = position;
		updateTitle();
	}

	/** 预览界面滚动状态发生改变*/
	@Override
	public void onPageScrollStateChanged(int state) {}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (previewAdapter != null) {
			previewAdapter.clearPages();
		}
	}
	
 @Override
 protected void onPause() {
	 super.onPause();
	 if (previewAdapter != null) {
		 previewAdapter.releaseImages();
	 }
 }
 
	/**
	 * 预览界面的返回事件监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			 if (modified) {
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			} else {
				if (!TextUtils.isEmpty(cropDir)) {
					//删除目录
					FileUtil.deleteDirectory(new File(cropDir));
				}
				finish();
			}
			// Back is handled entirely above and super is not called for it, so the default back
			// handling does not run.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
