/*
 * Shows a paged list of videos for one label, received as the "label" argument, on top of
 * VideoListFragment. The base class drives loading through startInitialRequest,
 * startRefreshRequest and startLoadMoreRequest, which all ask LabelHandler for the label's videos.
 * Results are shown in the ScrollPlayController and LoadDataView this fragment supplies. For
 * type-1 labels a header with a join button is added, getRequestId fetches the label details, and
 * the component 6 answer in onStatusChanged binds them to the header. Joining opens a two-item
 * dialog that launches video recording or the image album with the label.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.ImageAlbumActivity;
import cn.com.prinofen.mvclip.activity.UserSpaceActivity;
import cn.com.prinofen.mvclip.activity.VideoRecordActivity;
import cn.com.prinofen.mvclip.adapter.VideoAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.control.HundredAlertDialog;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.CustomListView;
import cn.com.prinofen.mvclip.control.view.FooterLoadDataView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.control.view.ScrollPlayController;
import cn.com.prinofen.mvclip.control.view.VideoLabelHeaderView;
import cn.com.prinofen.mvclip.logic.LabelHandler;
import cn.com.prinofen.mvclip.protocol.models.Video;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;
import cn.com.prinofen.mvclip.util.MediaUtils;

/**
 * 进行中的话题fragment
 */
public final class UnderwayActivityFragment extends VideoListFragment<Video>
		implements VideoAdapter.VideoActionListener, CommonTitleView.TitleClickListener, VideoLabelHeaderView.JoinClickListener {
	
	private CustomListView listView;
	private VideoAdapter videoAdapter;
	private ScrollPlayController listController;
	private CommonTitleView titleView;
	private LabelHandler labelProtocol;
	private LoadDataView loadView;
	private VideoLabelHeaderView headerController;
	private VideoLabel label;
	private FooterLoadDataView footerView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		labelProtocol = AppContext.getInstance().getAccountManager().getLabelHandler();
		// Paired with removeObserver in onDestroy, so that component 6 answers reach
		// onStatusChanged.
		labelProtocol.addObserver(this);
		
		label = (VideoLabel) getArguments().getParcelable("label");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_underway_activity, null);
		headerController = new VideoLabelHeaderView(baseActivity);
		headerController.setListener(this);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		labelProtocol.removeObserver(this);
	}
	
	@Override
	@SuppressLint("ResourceAsColor")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		titleView = (CommonTitleView) view.findViewById(R.id.common_title_view);
		titleView.setClickListener(this);
		loadView = (LoadDataView) view.findViewById(R.id.load_data_view);
		listView = (CustomListView) view
				.findViewById(R.id.hundred_project_detail_listview);
		listController = new ScrollPlayController(baseActivity, listView);
		videoAdapter = new VideoAdapter(baseActivity);
		listController.setAdapter(videoAdapter);
		
		footerView = listController.getFooterView();
		videoAdapter.setVideoActionListener(this);
		bindAdapter(videoAdapter);
		
		// The header, the history title text and the join button apply only to type-1 labels. Once
		// such a label is finished (getIsfinish not 0), the header stays but its join button is
		// hidden and no history text is set.
		titleView.setTitleText(label.getName());
		if (label.getType() == 1) {
			listView.addHeaderView(headerController.getView());
			if (label.getIsfinish() == 0) {
				titleView.setRightTextColor(R.color.main_orange_color);
				titleView.setRightTextResource(R.string.activity_history_title);
			} else {
				headerController.hideJoinButton();
			}
		}
		// Called last because createListView and createLoadDataView return listController and
		// loadView. These would still be null if the base class asked for them before they were
		// assigned here.
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void onLoadResult(boolean succeed) {
		super.onLoadResult(succeed);
		if (succeed) {
			if (isVisibleToUser()) {
				showRefreshing();
			}
		}
	}
	
	@Override
	public void onUserInfoClicked(Video item) {
		// No profile is opened for the logged-in user's own videos.
		if (!AppContext.getInstance().isLoggedInAs(item.getUserId())) {
			Intent intent = new Intent(baseActivity,
						UserSpaceActivity.class);
			Bundle extras = new Bundle();
			extras.putString("user_id", item.getUserId());
			extras.putString("user_name", item.getUserName());
			extras.putString("user_portrait", item.getPortrait());
			intent.putExtras(extras);
			startActivity(intent);
		}
	}

	@Override
	public int getRequestId(byte protocolType) {
		// A result of 0 means no request was sent: other protocol types and labels not of type 1
		// get none.
		int requestId = 0;
		if (protocolType == 2) {
			if (label.getType() == 1) {
				requestId = labelProtocol.requestLabel(label.getId(), this);
			}
		}
		return requestId;
	}
	
	@Override
	public int startInitialRequest() {
		// The initial load and a refresh both ask for page 0; load-more uses the base class's
		// current page index.
		return labelProtocol.requestLabelVideos(label.getId(), 0, getPageSize(), this);
	}

	@Override
	public int startRefreshRequest() {
		return labelProtocol.requestLabelVideos(label.getId(), 0, getPageSize(), this);
	}

	@Override
	public int startLoadMoreRequest() {
		return labelProtocol.requestLabelVideos(label.getId(), getPageIndex(), getPageSize(), this);
	}

	@Override
	public LoadDataView createLoadDataView() {
		return loadView;
	}

	@Override
	public void onConcernClicked(Video item) {
		if (listenerHub.isLoggedIn()) {
			AppContext.getInstance().getAccountManager().getUserManager().followUser(item.getUserId(), this);
		} else {
			runWhenAttached(null);
		}
	}

	@Override
	public void onTitleClick(int id) {
		switch (id) {
		case 0:
			finishFragment();
			break;
		case 1:
			startFragmentForResult(ActivityHistoryFragment.class, null, -1);
			break;
		}
	}

	@Override
	public void onStatusChanged(ObserverRegistry registry, int command, byte component, byte status, Object extra) {
		super.onStatusChanged(registry, command, component, status, extra);
		if (registry instanceof LabelHandler) {
			if (component == 6) {
				if (status == 2) {
					// On success the fresh label replaces the argument copy, so later requests and
					// the join dialog use it. On failure the argument label is bound, so the
					// header is still filled.
					label = (VideoLabel) extra;
					headerController.bindLabel(label);
				} else if (status == 3) {
					headerController.bindLabel(label);
				}
			}
		}
	}

	@Override
	public ScrollPlayController createListView() {
		return listController;
	}

	@Override
	public void onJoinClicked() {
		HundredAlertDialog.Builder builder = new HundredAlertDialog.Builder(baseActivity);
		// Item order matters: the switch in onClick maps position 0 to recording and 1 to the
		// image album, each launched with the current label.
		String[] items = {"\u62cd\u6444\u89c6\u9891", "\u52a8\u611f\u76f8\u518c"};
		builder.setCancelable();
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					trackEvent(500100001);
					MediaUtils.launchActivity(baseActivity, VideoRecordActivity.class, label);
					break;
				case 1:
					trackEvent(500100024);
					MediaUtils.launchActivity(baseActivity, ImageAlbumActivity.class, label);
					break;
				}
			}
		});
		builder.setTitle(R.string.activity_join_title);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		Dialog dialog =  builder.create();
		// The dialog also closes on an outside tap, and the cancel listener does nothing, so
		// cancelling only dismisses it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onLabelClick(VideoLabel label) {
		
	}

	@Override
	public void onListChanged(int count, int totalCount) {
		// For count 0 and totalCount 0, the loader is hidden and footerView shows its empty
		// result. Count 0 with totalCount 3, or any non-zero count, goes to the base handling.
		if (count == 0 && totalCount != 3) {
			loadDataView.hideAll();
			footerView.showEmptyResult();
		} else {
			super.onListChanged(count, totalCount);
		}
	}
}
