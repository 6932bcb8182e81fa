/*
 * Shows watermark and frame decorators in a grid and returns the chosen one to the caller as
 * result extras. Both lists come from "videoeffectsconfig.xml", are merged through
 * DecoratorManager, and are joined into one adapter list with watermarks first. The current choice
 * lives in the static EffectInfo.current, which restoreSelection reads to highlight a cell and
 * which each choice rewrites. A ready item (state 0 or 3) returns at once. Any other item is
 * requested from DecoratorManager, and UnzipStateListener returns the result once it is saved, but
 * only if that item is still the selected one.
 */
package cn.com.prinofen.mvclip.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.DecorateAdapter;
import cn.com.prinofen.mvclip.beautify.BeautifyInitializer;
import cn.com.prinofen.mvclip.beautify.EffectInfo;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.VideoInfo;
import cn.com.prinofen.mvclip.util.DecoratorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频装饰库
 */
public class DecorateLibraryActvity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		CommonTitleView.TitleClickListener
{

	private TextView noLabelText;

	private GridView listView;

	private CommonTitleView titleView;

	private DecorateAdapter adapter;

	/**
	 * Preview path copied from EffectInfo.current; it is parsed as a long and compared with each
	 * item's numeric title.
	 */
	private String selectedId;

	/**
	 * Applicability copied from EffectInfo.current; only 1 and 2 are searched for, and they are
	 * compared with each item's getCount().
	 */
	private int selectedType;

	private ImageView chooseIcon;

	private String tag = "DecorateLibraryActvity";

	/**
	 * Receives DecoratorManager callbacks for requested items: onItemReady forwards progress to
	 * the adapter, and onItemSaved settles the item's state.
	 */
	private final class UnzipStateListener implements DecoratorManager.DecoratorListener
	{
		private DecorateAdapter decorateAdapter;

		public UnzipStateListener(DecorateAdapter decorateAdapter)
		{
			this.decorateAdapter = decorateAdapter;
		}

		@Override
		public final void onItemReady(int id, int state)
		{
			if (null != decorateAdapter)
			{
				decorateAdapter.updateProgress(id, state);
			}
		}

		@Override
		public final void onItemSaved(int id, int result)
		{
			// Reads the activity's own listView and adapter fields rather than decorateAdapter, so
			// it does nothing before initData has run.
			if (null == listView || null == adapter)
			{
				return;
			}
			for (int i = 0; i < adapter.getCount(); i++)
			{
				VideoInfo item = adapter.getItemAt(i);
				// Item titles hold a numeric id as text; for example, title "12" matches a
				// callback for id 12.
				int itemId = Integer.valueOf(item.getTitle()).intValue();
				if (itemId == id)
				{
					// A result of 0 marks the item with state 3, which onItemClick treats as
					// ready. Any other result sets state 1, which is not ready, so the next tap
					// requests the item again.
					if (result == 0)
					{
						item.setCommentCount(3);

						// 是否为选中状态
						int position = adapter.getSelectedPosition();
						VideoInfo info = adapter.getItemAt(position);
						adapter.notifyDataSetChanged();
						if (null != info)
						{
							// The call returns only when the saved item equals the grid's selected
							// item by both type (getCount) and title, so a download the user has
							// moved away from only refreshes the grid.
							if (info.getCount() == item.getCount() && item.getTitle().equals(info.getTitle()))
							{
								if (null == EffectInfo.current)
								{
									EffectInfo.current = new EffectInfo();
								}
								EffectInfo.current.setPreviewPath(info.getTitle());
								if (null == EffectInfo.current)
								{
									EffectInfo.current = new EffectInfo();
								}
								EffectInfo.current.setApplicability(info.getCount());
								setResultAndFinish(info.getCount(), info.getTitle(), info.getVideoId());
							}
						}
					}
					else
					{
						item.setCommentCount(1);
						ToastUtil.showResource(DecorateLibraryActvity.this, R.string.videoeffect_unzip_fail);
						adapter.notifyDataSetChanged();
					}
					// Only the first item with a matching id is updated.
					break;
				}
			}
		}
	}

	@Override
	protected final void initViews()
	{
		setContentView(R.layout.activity_video_decorate_library);

	}

	@Override
	public final void onTitleClick(int id)
	{
		// Title click id 0 cancels; any other id is ignored.
		switch (id)
		{
		case 0:
		{
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected final void initData()
	{
		titleView = (CommonTitleView) findViewById(R.id.video_decorate_title);
		noLabelText = (TextView) findViewById(R.id.video_deocrate_nolabel);
		chooseIcon = (ImageView) findViewById(R.id.video_decorate_choose_icon);
		listView = (GridView) findViewById(R.id.video_decorate_list);
		noLabelText.setOnClickListener(this);
		titleView = (CommonTitleView) findViewById(R.id.video_decorate_title);
		titleView.setClickListener(this);
		titleView.setRightText("");
		titleView.setLeftIcon(R.drawable.button_title_view_back);
		titleView.setTitle(R.string.edit_video_decorate);

		BeautifyInitializer.getInstance();
		// Watermarks are added to decoratorList before frames, so a frame's grid position is
		// offset by the number of watermarks.
		List<VideoInfo> waterList = BeautifyInitializer.parseEffectList(this, "videoeffectsconfig.xml", "watermark");
		BeautifyInitializer.getInstance();
		List<VideoInfo> frameList = BeautifyInitializer.parseEffectList(this, "videoeffectsconfig.xml", "frame");
		waterList = DecoratorManager.getInstance(this).mergeWithWatermarks(waterList);
		frameList = DecoratorManager.getInstance(this).mergeWithFrames(frameList);
		List<VideoInfo> decoratorList = new ArrayList<VideoInfo>();
		decoratorList.addAll(waterList);
		decoratorList.addAll(frameList);
		adapter = new DecorateAdapter(this, decoratorList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The listener gets this adapter, and onDestroy removes it again.
		DecoratorManager.getInstance(this).setListener(new UnzipStateListener(adapter));
		// Must run after the adapter is set, because it searches the adapter's items.
		restoreSelection();
	}

	/**
	 * Highlights the item that matches EffectInfo.current, or shows the no-decoration check icon.
	 * For example, preview path "5" with applicability 2 selects the first item whose getCount()
	 * is 2 and whose title parses to 5.
	 */
	private void restoreSelection()
	{
		// 设置选中和模版一致
		if (null == EffectInfo.current)
		{
			EffectInfo.current = new EffectInfo();
		}
		selectedId = EffectInfo.current.getPreviewPath();
		if (null == EffectInfo.current)
		{
			EffectInfo.current = new EffectInfo();
		}
		selectedType = EffectInfo.current.getApplicability();
		// Stays 0 when no preview path is stored; the search below is skipped in that case.
		long vId = 0;
		if (!TextUtils.isEmpty(selectedId))
		{
			vId = Long.parseLong(selectedId);
		}

		int position = -1;
		// Applicability -1, set by choosing no decoration, and any other value besides 1 and 2 go
		// straight to the no-decoration appearance.
		if ((selectedType == 2 || selectedType == 1) && !TextUtils.isEmpty(selectedId))
		{
			for (int i = 0; i < adapter.getCount(); i++)
			{
				VideoInfo info = adapter.getItemAt(i);
				long id = Long.parseLong(info.getTitle());
				if (null != info)
				{
					if (selectedType == info.getCount() && vId == id)
					{
						position = i;
						break;
					}
				}
			}
			if (position != -1)
			{
				chooseIcon.setVisibility(View.GONE);
				noLabelText.setTextColor(getResources().getColor(R.color.video_edit_white));
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
			}
			else
			{
				chooseIcon.setVisibility(View.VISIBLE);
				noLabelText.setTextColor(getResources().getColor(R.color.video_edit_theme_button));
			}
		}
		else
		{
			chooseIcon.setVisibility(View.VISIBLE);
			noLabelText.setTextColor(getResources().getColor(R.color.video_edit_theme_button));
		}
	}

	@Override
	protected final void initEvents()
	{
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		// Choosing no decoration resets EffectInfo.current and returns type 0 with a null title
		// and path.
		if (id == R.id.video_deocrate_nolabel)
		{
			// 选择无水印
			setNoLabelVisable(true);
			setResultAndFinish(0, null, null);
		}
	}

	/**
	 * With true, this shows the check icon, colours the label with the theme colour and resets
	 * EffectInfo.current to its "none" values: null path and config, applicability -1 and index
	 * -1. With false, it only changes the two views.
	 */
	private void setNoLabelVisable(boolean isShow)
	{
		if (isShow)
		{
			chooseIcon.setVisibility(View.VISIBLE);
			noLabelText.setTextColor(getResources().getColor(R.color.video_edit_theme_button));
			if (null == EffectInfo.current)
			{
				EffectInfo.current = new EffectInfo();
			}
			EffectInfo.current.setPreviewPath(null);
			if (null == EffectInfo.current)
			{
				EffectInfo.current = new EffectInfo();
			}
			EffectInfo.current.setApplicability(-1);
			if (null == EffectInfo.current)
			{
				EffectInfo.current = new EffectInfo();
			}
			EffectInfo.current.setConfigPath(null);
			if (null == EffectInfo.current)
			{
				EffectInfo.current = new EffectInfo();
			}
			EffectInfo.current.setIndex(-1);
		}
		else
		{
			chooseIcon.setVisibility(View.GONE);
			noLabelText.setTextColor(getResources().getColor(R.color.video_edit_white));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The cell is highlighted and its index is stored before the code checks whether the item
		// can be used yet.
		VideoInfo item = adapter.getItemAt(position);
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetChanged();
		if (null == EffectInfo.current)
		{
			EffectInfo.current = new EffectInfo();
		}
		EffectInfo.current.setIndex(position);
		// States 0 and 3 count as ready; 3 is what onItemSaved sets after a successful save.
		if (item.getCommentCount() == 0 || item.getCommentCount() == 3)
		{
			setNoLabelVisable(false);
			if (null == EffectInfo.current)
			{
				EffectInfo.current = new EffectInfo();
			}
			EffectInfo.current.setPreviewPath(item.getTitle());
			if (null == EffectInfo.current)
			{
				EffectInfo.current = new EffectInfo();
			}
			EffectInfo.current.setApplicability(item.getCount());
			if (null == EffectInfo.current)
			{
				EffectInfo.current = new EffectInfo();
			}
			EffectInfo.current.setConfigPath(item.getVideoId());
			setResultAndFinish(item.getCount(), item.getTitle(), item.getVideoId());
		}
		else
		{
			// The title is parsed as the resource id for the request. State 2 is neither ready
			// value, so the result arrives later through onItemSaved.
			int resourceId = Integer.parseInt(item.getTitle());
			// 下载装饰
			DecoratorManager.getInstance(this).requestResource(resourceId, item.getPlayCount(), item.getSinger());
			item.setCommentCount(2);
		}
	}

	/**
	 * The first argument is the item's type value (getCount), or 0 for no decoration. It goes out
	 * as "decorator_type", the title as "decorator_index" and the path (videoId) as
	 * "decorator_imagename".
	 */
	private void setResultAndFinish(int resId, String title, String path)
	{
		Intent intent = new Intent();
		intent.putExtra("decorator_type", resId);
		intent.putExtra("decorator_index", title);
		intent.putExtra("decorator_imagename", path);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (null == EffectInfo.current)
		{
			EffectInfo.current = new EffectInfo();
		}
		// Applicability -1 together with a null preview path is the "none" state; the
		// no-decoration row is then shown as chosen.
		if (EffectInfo.current.getApplicability() == -1)
		{
			if (null == EffectInfo.current)
			{
				EffectInfo.current = new EffectInfo();
			}
			if (EffectInfo.current.getPreviewPath() == null)
			{
				setNoLabelVisable(true);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// The listener is cleared so DecoratorManager stops calling into this activity's adapter
		// once it is destroyed.
		DecoratorManager.getInstance(this).setListener(null);
		super.onDestroy();
	}
}
