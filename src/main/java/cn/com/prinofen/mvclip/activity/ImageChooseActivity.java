/*
 * Shows one album's images in a grid, taking them from MediaSelector.getImageFolders under the
 * album name received from ImageAlbumActivity. LocalImageAdapter writes taps into the shared
 * MediaSelector and calls onSelectionChanged, which refreshes the preview and complete buttons.
 * Tapping an image opens ImagePreviewActivity over every path in the album (request 1). Complete
 * opens PhotoMovieActivity when 4 to 6 images are selected (request 2). Leaving returns RESULT_OK
 * whenever anything is selected, so the album list refreshes its buttons.
 */
package cn.com.prinofen.mvclip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.LocalImageAdapter;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.protocol.models.MediaModel;
import cn.com.prinofen.mvclip.util.MediaSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册详情页面， 包括：图片列表、预览、完成
 */
public class ImageChooseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		LocalImageAdapter.SelectionListener, CommonTitleView.TitleClickListener
{

	/**图片列表*/
	private GridView gridView;

	/**上面的title*/
	private CommonTitleView titleView;

	/**底下的预览*/
	private TextView previewButton;

	/**底下的完成*/
	private TextView completeButton;

	private MediaSelector selector;

	/**相册名称*/
	private String albumName;

	/**
	 * Used only as the title text.
	 */
	private String albumPath;

	/**图片列表数据*/
	private List<MediaModel> mediaModels = new ArrayList<MediaModel>();

	/**图片adapter*/
	private LocalImageAdapter imageAdapter;

	private LinkedHashMap<String, Boolean> selectedMap = new LinkedHashMap<String, Boolean>();

	private ArrayList<String> selectedPaths = new ArrayList<String>();

	/**
	 * Every path in the album, in the same order as mediaModels, so a grid position indexes
	 * straight into it.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	

	@Override
	protected final void initViews()
	{
		setContentView(R.layout.activity_image_listview);
		if (null != getIntent())
		{
			albumName = getIntent().getStringExtra("image_album_name");
			albumPath = getIntent().getStringExtra("image_album_path");
		}
		// Obtained here because initData needs it to build the adapter.
		selector = MediaSelector.getInstance();
	}

	@Override
	public final void onTitleClick(int id)
	{
		if (0 == id)
		{
			ToastUtil.cancel();
			// RESULT_OK is set only with a non-empty selection, which makes ImageAlbumActivity
			// refresh its buttons.
			if (selector.hasSelection())
			{
				setResult(RESULT_OK);
			}
			finish();
		}

	}

	@Override
	protected final void initData()
	{
		titleView = (CommonTitleView) findViewById(R.id.common_title_view);
		titleView.setClickListener(this);
		titleView.setTitleText(albumPath);
		gridView = (GridView) findViewById(R.id.local_image_gridview);
		previewButton = (TextView) findViewById(R.id.local_image_preview_btn);
		completeButton = (TextView) findViewById(R.id.local_image_complete_btn);
		imageAdapter = new LocalImageAdapter(this, selector);
		gridView.setAdapter(imageAdapter);
		imageAdapter.setSelectionListener(this);
		gridView.setOnItemClickListener(this);
		previewButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);

	}
	@Override
	protected final void initEvents()
	{
		// An album name with no entry gives an empty list, and updateButtons then disables both
		// buttons.
		LinkedHashMap<String, MediaModel> imagesMap = selector.getImageFolders().get(albumName);
		mediaModels.clear();
		if (null != imagesMap && null != imagesMap.entrySet())
		{
			for (Map.Entry<String, MediaModel> entry : imagesMap.entrySet())
			{
				mediaModels.add(entry.getValue());
			}
		}
		for(int i=0;i<mediaModels.size();i++){
			imagePaths.add(mediaModels.get(i).getPath());
		}

		// Runs after mediaModels is filled, because updateButtons branches on its size.
		updateButtons();
		imageAdapter.setItems(mediaModels);

	}

	@Override
	public final void onSelectionChanged()
	{
		updateButtons();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode)
		{
			switch (requestCode)
			{
			// After preview, the grid's checks and the buttons are redrawn from the shared
			// selection.
			case 1:
			{
				imageAdapter.notifyDataSetChanged();
				updateButtons();
				break;
			}
			// After the movie screen, only the grid is redrawn.
			case 2:
			{
				imageAdapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		ToastUtil.cancel();
		if (selector.hasSelection())
		{
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void onClick(View v)
	{
		long id = v.getId();
		if (id == R.id.local_image_preview_btn)
		{
			selectedPaths.clear();
			selectedMap = (LinkedHashMap<String, Boolean>) selector.getSelectedMap();
			for (Map.Entry<String, Boolean> entry : selectedMap.entrySet())
			{
				String url = entry.getKey().toString();
				selectedPaths.add(url);
			}

			Intent intent = new Intent(this, ImageCropPreviewAcitivity.class);
			intent.putStringArrayListExtra("images", selectedPaths);
			startActivity(intent);
		}
		else if (id == R.id.local_image_complete_btn)
		{
			openPhotoMovie();
		}
	}

	/**
	 * 按钮状态更新
	 */
	private void updateButtons()
	{
		// An empty album disables both buttons and clears the complete text. Otherwise complete
		// needs at least getColumnCount() selected, and preview needs at least one.
		if (mediaModels.size() > 0)
		{
			if (selector.hasSelection() && selector.getSelectedCount() >= MediaSelector.getColumnCount())
			{
				completeButton.setEnabled(true);
				String ok = getString(R.string.image_crop_preview_ok, selector.getSelectedCount(), MediaSelector.getMaxSelectable());
				completeButton.setText(Html.fromHtml(ok));
			}
			else
			{
				completeButton.setEnabled(false);
				completeButton.setText(getString(R.string.image_preview_ok_disable, selector.getSelectedCount(), MediaSelector.getMaxSelectable()));
			}
			if (selector.hasSelection() && selector.getSelectedCount() > 0)
			{
				previewButton.setEnabled(true);
			}
			else
			{
				previewButton.setEnabled(false);
			}
		}
		else
		{
			previewButton.setEnabled(false);
			completeButton.setEnabled(false);
			completeButton.setText(null);
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (null != imageAdapter)
		{
			imageAdapter.clearItems();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Passes the whole album list and the tapped position under the key "postion"; the "0"
		// extra always carries 0.
		Intent intent = new Intent(this, ImagePreviewActivity.class);
		intent.putStringArrayListExtra("images", imagePaths);
		intent.putExtra("0", 0);
		intent.putExtra("postion", position);
		startActivityForResult(intent, 1);

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The adapter's images are released while paused; onRestart redraws the grid.
		imageAdapter.releaseImages();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (null != imageAdapter)
		{
			imageAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Matches the album screen's rule of 4 to 6 images, but uses request 2 so the grid is redrawn
	 * on return.
	 */
	private void openPhotoMovie()
	{
		HashMap<String, Boolean> map = selector.getSelectedMap();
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
			startActivityForResult(intent, 2);
		}
	}

}
