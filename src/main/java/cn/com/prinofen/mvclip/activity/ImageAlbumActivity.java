/*
 * Lists image folders that MediaSelector loads on a background AsyncTask, and opens
 * ImageChooseActivity for a tapped folder with request code 8. When that returns RESULT_OK,
 * updateButtons swaps in the preview and complete bar and refreshes it from the selection count.
 * Selection lives in the MediaSelector singleton shared with ImageChooseActivity. Preview sends
 * the selected paths to ImageCropPreviewAcitivity, and complete opens PhotoMovieActivity only when
 * 4 to 6 images are selected. The selection is cleared on destroy unless onSaveInstanceState ran
 * after the last onResume.
 */
package cn.com.prinofen.mvclip.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.AlbumAdapter;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.protocol.models.MediaModel;
import cn.com.prinofen.mvclip.util.MediaSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 相册列表界面, 包括：预览、完成
 */
public class ImageAlbumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		CommonTitleView.TitleClickListener
{

	/** 相册列表 */
	private ListView listView;

	/** 加载数据要显示的dialog */
	private LoadingDialog loadingDialog;

	/** top相册的view */
	private CommonTitleView titleView;

	/**
	 * Singleton shared with ImageChooseActivity, so selections made there are seen here.
	 */
	private MediaSelector selector;

	/** 预览、完成所在的布局 */
	private LinearLayout bottomLayout;

	/** “预览、完成的布局 */
	private LinearLayout tabLayout;

	/** 相册列表adapter */
	private AlbumAdapter albumAdapter;

	/**预览*/
	private TextView previewButton;

	/**完成*/
	private TextView completeButton;

	/** 相册列表界面如果没有结束，没必要把所有选择的清除 */
	private boolean shouldClearSelection = true;

	/** 选择保存 */
	private LinkedHashMap<String, Boolean> selectedMap = new LinkedHashMap<String, Boolean>();

	/**
	 * Rebuilt from the selector on each preview tap.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();

	private TextView emptyView;

	@Override
	protected final void initViews()
	{
		setContentView(R.layout.activity_album_listview);
	}

	@Override
	public final void onTitleClick(int id)
	{
		if (0 == id)
		{
			finish();
		}

	}

	@Override
	protected final void initData()
	{
		titleView = (CommonTitleView) findViewById(R.id.common_title_view);
		titleView.setClickListener(this);
		titleView.setTitle(R.string.home_page_name_album);
		bottomLayout = (LinearLayout) findViewById(R.id.RelativeLayout_activity_image_preview_bottom);
		tabLayout = (LinearLayout) findViewById(R.id.linearlayout_activity_album_listview_tab);
		previewButton = (TextView) findViewById(R.id.local_image_preview_btn);
		completeButton = (TextView) findViewById(R.id.local_image_complete_btn);
		listView = (ListView) findViewById(R.id.local_album_listview);
		emptyView = (TextView) findViewById(R.id.empty_view);
		emptyView.setVisibility(View.GONE);
		listView.setOnItemClickListener(this);
		previewButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		bottomLayout.setVisibility(View.VISIBLE);

	}

	@Override
	protected final void initEvents()
	{
		// Limits are reset and the dialog is shown before the task starts; onPostExecute dismisses
		// the dialog on every path.
		loadingDialog = getLoadingDialog();
		loadingDialog.setMessage(R.string.loading_data);
		selector = MediaSelector.getInstance();
		MediaSelector.resetLimits();
		// onPostExecute dismisses this dialog once the task finishes.
		loadingDialog.show();
		AlbumLoadTask task = new AlbumLoadTask();
		task.execute();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode)
		{
			switch (requestCode)
			{
			// Code 8 is the folder request from onItemClick; 10 gets the same button refresh.
			case 8:
			{
				updateButtons();
				break;
			}
			case 10:
			{
				updateButtons();
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		long id = v.getId();
		if (id == R.id.local_image_preview_btn)
		{
			// Cleared first so repeated taps do not pile up duplicate paths. The cast requires
			// getSelectedMap to return a LinkedHashMap, and paths follow its iteration order.
			selectedPaths.clear();
			Intent intent = new Intent(this, ImageCropPreviewAcitivity.class);
			selectedMap = (LinkedHashMap<String, Boolean>) selector.getSelectedMap();
			for (Map.Entry<String, Boolean> entry : selectedMap.entrySet())
			{
				String url = entry.getKey().toString();
				selectedPaths.add(url);
			}
			Log.i("info", "-------" + selectedPaths.toString());
			intent.putStringArrayListExtra("images", selectedPaths);
			startActivity(intent);
		}
		else if (id == R.id.local_image_complete_btn)
		{
			openPhotoMovie();
		}

	}


	/**
	 * Produces a map from folder name to that folder's images, or null when loadImages fails.
	 */
	private final class AlbumLoadTask extends AsyncTask<Void, Void, LinkedHashMap<String, LinkedHashMap<String, MediaModel>>>
	{
		@Override
		protected final void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected final LinkedHashMap<String, LinkedHashMap<String, MediaModel>> doInBackground(Void... params)
		{
			LinkedHashMap<String, LinkedHashMap<String, MediaModel>> map = null;
			if (selector.loadImages(ImageAlbumActivity.this))
			{
				map = selector.getImageFolders();
			}
			return map;
		}

		@Override
		protected final void onPostExecute(LinkedHashMap<String, LinkedHashMap<String, MediaModel>> result)
		{
			super.onPostExecute(result);
			// There are three outcomes: null only dismisses the dialog, an empty map shows the
			// empty view, and otherwise the folders fill the list.
			if (null != result)
			{
				if (0 == result.size())
				{
					// 没有图片,在列表中显示空视图
					loadingDialog.dismiss();
					if (null != emptyView)
					{
						emptyView.setVisibility(View.VISIBLE);
						String emptyMsg = null;
						if (!TextUtils.isEmpty(emptyMsg))
						{
							emptyView.setText(emptyMsg);
						}
						else
						{
							final Resources res = getResources();
							Drawable drawable = res.getDrawable(R.drawable.image_empty);
							emptyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
							String emptyInfo = getResources().getString(R.string.image_list_empty);
							emptyView.setText(Html.fromHtml(emptyInfo));
						}
					}
				}
				else
				{
					albumAdapter = new AlbumAdapter(ImageAlbumActivity.this, result);
					loadingDialog.dismiss();
					listView.setAdapter(albumAdapter);
				}
			}
			else
			{
				loadingDialog.dismiss();
			}

		}

	}

	/**
	 * 更新按钮状态
	 */
	private void updateButtons()
	{
		Log.i("info", "------+");
		// The first returned result replaces the bottom layout with the tab bar.
		bottomLayout.setVisibility(View.GONE);
		tabLayout.setVisibility(View.VISIBLE);
		// Complete is enabled once the count reaches MediaSelector.getColumnCount(). For example,
		// with a column count of 4 and 3 selected, it stays disabled and shows 3 and the maximum.
		if (selector.hasSelection() && selector.getSelectedCount() >= MediaSelector.getColumnCount())
		{
			completeButton.setEnabled(true);
			int selectedLimits = selector.getSelectedCount();
			int maxLimits = MediaSelector.getMaxSelectable();
			completeButton.setText(Html.fromHtml(getString(R.string.image_crop_preview_ok, selectedLimits, maxLimits)));
		}
		else
		{
			completeButton.setEnabled(false);
			completeButton.setText(getString(R.string.image_preview_ok_disable, selector.getSelectedCount(), MediaSelector.getMaxSelectable()));
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (null != albumAdapter)
		{
			albumAdapter.clearAll();
		}

		// This is false only when onSaveInstanceState ran after the last onResume, so the shared
		// selection survives in that case.
		if (shouldClearSelection)
		{
			selector.clearSelection();
			shouldClearSelection = true;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The name is what ImageChooseActivity uses as the key into getImageFolders; the folder
		// value becomes its title.
		String albumName = albumAdapter.getAlbumName(position);
		String albumPath = albumAdapter.getFolder(position);
		Intent intent = new Intent(this, ImageChooseActivity.class);
		intent.putExtra("image_album_name", albumName);
		intent.putExtra("image_album_path", albumPath);
		startActivityForResult(intent, 8);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-armed on every resume so a later real destroy clears the selection.
		shouldClearSelection = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (null != albumAdapter)
		{
			albumAdapter.releaseImages();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Marks a save-state pass so onDestroy keeps the shared selection.
		shouldClearSelection = false;
	}

	private void openPhotoMovie()
	{
		HashMap<String, Boolean> map = selector.getSelectedMap();
		// Only 4 to 6 selected images start PhotoMovieActivity; any other count does nothing.
		// Paths keep the map's iteration order.
		if (map != null && map.size() >= 4 && map.size() <= 6)
		{
			ArrayList<String> paths = new ArrayList<String>(map.size());
			for (Iterator<Map.Entry<String, Boolean>> i = map.entrySet().iterator(); i.hasNext();)
			{
				paths.add(i.next().getKey());
			}
			Intent intent = new Intent(this, PhotoMovieActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("paths", paths);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
