/*
 * Full-screen pager over the image paths from the "images" extra. A checkbox adds the current
 * image to the shared MediaSelector or removes it, and a button opens PhotoMovieActivity once 4 to
 * 6 images are selected. The "0" extra picks the mode and "postion" the starting page; in mode 1
 * the checkbox starts ticked. Each page change resyncs the checkbox from the selector's map, and
 * each checkbox change updates the map and the selector and then re-evaluates the button. Back and
 * the left title button both finish with RESULT_OK.
 */
package cn.com.prinofen.mvclip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.PreviewPagerAdapter;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.widget.MyViewPager;
import cn.com.prinofen.mvclip.util.MediaSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>图片选取后的大图显示界面<br>
 */

public class ImagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, CommonTitleView.TitleClickListener{
	/** 显示图片的ImagePager*/
	private MyViewPager viewPager;
	/** 存储图片对象*/
	private ArrayList<String> images = new ArrayList<String>();
	/** 底部布局*/
	private LinearLayout bottomLayout;
	/** 预览适配器*/
	private PreviewPagerAdapter previewAdapter;
	/** 底部布局已选取按钮*/
	private TextView selectedText;
	/** checkBox*/
	private CheckBox checkBox;
	private ArrayList<String> imagePaths = new ArrayList<String>();//存储图片路径
	/** 显示模式*/
	private int mode;
	//获取imagePagerView所在的页面位置
	private int position;
	/** 单例维护图片选取状态*/
	private MediaSelector selectionManager;
	/** 标题栏的Title*/ 
	private CommonTitleView titleView;
	
	/**
	 * 给底部已选取按钮添加信息。已经选取的图片数量
	 * @param selectedImageCount 已经选取的图片数量
	 */
	private void updateSelectedText(int selectedImageCount) {
		// Call this only after setting the enabled state, because that state picks the styled text
		// or the plain text; the limit shown is fixed at 6.
		if (selectedText.isEnabled()) {
			//设置主要显示样式
			selectedText.setText(Html.fromHtml(getString(R.string.image_crop_preview_ok, selectedImageCount, 6)));
		} else {
			selectedText.setText(getString(R.string.image_preview_ok_disable, selectedImageCount, 6));
		}
	}

	/**
	 * 初始化界面布局
	 */ 
	@Override
	protected final void initViews() {
		//单例维护图片选取操作
		selectionManager = MediaSelector.getInstance();
		setContentView(R.layout.activity_image_preview);
	}
 
	/**
	 * <p>标题栏点击事件监听<br>
	 *
	 * @param position 标题上的点击位置
	 */
	@Override
	public final void onTitleClick(int position) {
		if (position == 0) {
			setResult(RESULT_OK);
			ToastUtil.cancel();
			finish();
		}
	}

	/**
	 * 初始化数据
	 */ 
	@Override
	protected final void initData() {
		titleView = (CommonTitleView) findViewById(R.id.common_title_view);
		titleView.setClickListener(this);
		selectedText = (TextView) findViewById(R.id.textview_activity_image_preview_selected);
		checkBox = (CheckBox) findViewById(R.id.CheckBox_activity_image_preview_checkBox);
		viewPager = (MyViewPager) findViewById(R.id.MyViewPager_activity_image_preview_VP);
		bottomLayout = (LinearLayout) findViewById(R.id.RelativeLayout_activity_image_preview_bottom);
		//获取照片路径
		Intent intent = getIntent();
		images = intent.getStringArrayListExtra("images");
		// After this line both fields refer to one list, so either can index the pages.
		imagePaths = images;
		
		//获取显示模式
		mode = intent.getIntExtra("0", 0);
		previewAdapter = new PreviewPagerAdapter(this,images, titleView, bottomLayout);
		position = intent.getIntExtra("postion", 0);
		viewPager.setAdapter(previewAdapter);
		//已选取图片数量在4到6张之间时按钮可以被点击
		int selectedImageCount = selectionManager.getSelectedMap().size();
		// Example: 3 or 7 selected disables the button and 4 through 6 enables it; onClick checks
		// the same range again before leaving.
		if (selectedImageCount < 4 || selectedImageCount > 6) {
			//选取图片数目不在可发布范围时，该按钮不可以点击
			selectedText.setEnabled(false);
		} else {
			//选取图片数目处于可发布范围时，该按钮可点击
			selectedText.setEnabled(true);
		}
		//按显示模式初始化界面
		if (mode == 0) {
			viewPager.setCurrentItem(position);
			updateSelectedText(selectedImageCount);
			titleView.setTitleText(getString(R.string.title_image_select_chang_num, position + 1, images.size()));
			Log.i("info", "position="+position);
			// In mode 0 the title counts all pages; the checkbox is ticked only if this page's
			// path is already a key in the selected map.
			if (selectionManager.getSelectedMap().containsKey(imagePaths.get(position))) {
				checkBox.setChecked(true);
			}
		} else if (mode == 1) {
			viewPager.setCurrentItem(position);
			// The box is ticked before the change listener is attached below, so this does not add
			// the image to the selection.
			checkBox.setChecked(true);
			updateSelectedText(selectedImageCount);
			titleView.setTitleText(getString(R.string.title_image_select_chang_num, position + 1, selectedImageCount));
		}
		
		/*给已选取图片按钮设置单击事件，将已选取的图片路径传递到下一界面处理*/
		selectedText.setOnClickListener(this);
		// 给图片选择框设置监听事件
		checkBox.setOnCheckedChangeListener(this);
		
		viewPager.setOnPageChangeListener(this);
		//checkbox
		checkBox.setOnClickListener(this);
	}
	
	@Override
	protected final void initEvents() {}
	
	/**
	 * 受控制的Back事件处理，设置返回结果后关闭界面
	 */ 
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * <p>页面滚动事件监听<br>
	 * 当滚动页面后，根据该图片是否已选取设置checkBox的状态<br>
	 *
	 * @param position 当前页面的位置
	 */
	@Override
	public void onPageSelected(int position) {
		this.position = position;
		if (mode == 0) {
			titleView.setTitleText(getString(R.string.title_image_select_chang_num, this.position + 1, images.size()));
			// The listener is attached by now, so these setChecked calls fire onCheckedChanged,
			// but its containsKey guards make that a no-op because the box now matches the map.
			if (!selectionManager.getSelectedMap().containsKey(imagePaths.get(this.position))) {
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(true);
			}
		} else if (mode == 1) {
			titleView.setTitleText(getString(R.string.title_image_select_chang_num, this.position + 1, images.size()));
			if (!selectionManager.getSelectedMap().containsKey(imagePaths.get(this.position))) {
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(true);
			}
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	/**
	 * 底部栏checked变换
	 */ 
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 存储已选图片数目
		int selectedImageCount = selectionManager.getSelectedMap().size();
		 // Each branch changes state only when the map disagrees with the new check state, so
		 // repeated calls do nothing; the image acted on is the one at the page position set by
		 // onPageSelected.
		 if (isChecked) {
			 // 如果已选则跳过，未选则进行图片选择操作并添加到已选图片集合中
			 if (!selectionManager.getSelectedMap().containsKey(imagePaths.get(position))) {
				 // Adding puts the key into the map and also calls selectImage; the unchecked
				 // branch mirrors this with remove and unselectImage.
				 selectionManager.getSelectedMap().put(imagePaths.get(position), true);
				 selectionManager.selectImage(imagePaths.get(position));
				 // 选取完成后按已选数量更新按钮状态
				 selectedImageCount = selectionManager.getSelectedMap().size();
				 if (selectedImageCount <= 6 && selectedImageCount >= 4) {
					//图片选取按钮变为可选取状态
					 selectedText.setEnabled(true);
				 } else {
					//图片选取按钮变为不可选取状态
					 selectedText.setEnabled(false);
				 }
				 updateSelectedText(selectedImageCount);
				 Log.i("info", "增加="+position+"="+imagePaths.get(position));
			 }
		 } else {
			 //当选择已经选取的图片取消的时候处理
			 if (selectionManager.getSelectedMap().containsKey(imagePaths.get(position))) {
				 selectionManager.getSelectedMap().remove(imagePaths.get(position));
				 selectionManager.unselectImage(imagePaths.get(position));
				 // 取消完成后按已选数量更新按钮状态
				 selectedImageCount = selectionManager.getSelectedMap().size();
				 if (selectedImageCount <= 6 && selectedImageCount >= 4) {
					//图片选取按钮变为可选取状态
					 selectedText.setEnabled(true);
				 } else {
					//图片选取按钮变为不可选取状态
					 selectedText.setEnabled(false);
				 }
				 updateSelectedText(selectedImageCount);
				 Log.i("info", "移除="+position+"="+imagePaths.get(position));
			 }
		 }
	}
	
	/**
	 * 控件事件监听
	 */ 
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.textview_activity_image_preview_selected:
			// The paths leave in the HashMap's iteration order, not in selection order or page
			// order.
			HashMap<String, Boolean> maps = selectionManager.getSelectedMap();
			if (maps != null && maps.size() >= 4 && maps.size() <= 6) {
				ArrayList<String> imagePaths = new ArrayList<String>(maps.size());
				for(Map.Entry<String, Boolean> entry : maps.entrySet()){
					imagePaths.add(entry.getKey());
				}
				Intent intent = new Intent(ImagePreviewActivity.this, PhotoMovieActivity.class);
				Bundle bundle= new Bundle();
				bundle.putStringArrayList("paths", imagePaths);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.CheckBox_activity_image_preview_checkBox:
			//控制选择图片数量显示
			int sizeS = selectionManager.getSelectedMap().size();
			// A CheckBox fires onCheckedChanged before this click handler, so a seventh tick is
			// added first. Example: with 6 selected, ticking another makes the size 7; here 7 > 6
			// shows the toast, and setChecked(false) re-enters onCheckedChanged, which removes the
			// image and brings the count back to 6.
			if (sizeS > 6) {
				Log.i("info", "num="+selectionManager.getSelectedMap().size());
				ToastUtil.showResource(this, R.string.hundred_check_image_num);
				checkBox.setChecked(false);
			}
			break;
		}
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (previewAdapter != null) {
			previewAdapter.clearUrls();
		}
	}
 
 @Override
 protected void onPause() {
	 super.onPause();
	 // Images released here are reloaded by the notifyDataSetChanged call in onResume.
	 previewAdapter.releaseImages();
 }
 
	@Override
	protected void onResume() {
		super.onResume();
		if(previewAdapter != null){
			previewAdapter.notifyDataSetChanged();
		}
	}
}
