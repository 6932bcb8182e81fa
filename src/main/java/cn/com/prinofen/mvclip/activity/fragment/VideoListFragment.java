/*
 * Abstract fragment that loads a paged video feed through request ids returned by subclass hooks,
 * and shows it through a ModelAdapter and a ScrollPlayController. onViewCreated builds the views
 * and starts the first load, and onRefresh and onLoadMore start later loads. onStatusChanged
 * matches each result to a stored id, parses it, and updates the adapter, the footer and the load
 * state. One loadState field decides which load may begin and when the refresh indicator may
 * change. The same callback also handles comment-manager and share events, and the class builds
 * the share menu and the per-video menu.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.BaseActivity;
import cn.com.prinofen.mvclip.activity.FeedBackActivity;
import cn.com.prinofen.mvclip.activity.LabelActivity;
import cn.com.prinofen.mvclip.activity.VideoDetailActivity;
import cn.com.prinofen.mvclip.adapter.ModelAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.control.HundredAlertDialog;
import cn.com.prinofen.mvclip.control.MessageDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.control.view.PlayerDataSource;
import cn.com.prinofen.mvclip.control.view.ScrollPlayController;
import cn.com.prinofen.mvclip.control.view.VideoListCallback;
import cn.com.prinofen.mvclip.control.view.VideoPlayerView;
import cn.com.prinofen.mvclip.logic.CommentManager;
import cn.com.prinofen.mvclip.logic.PrinofenLogic;
import cn.com.prinofen.mvclip.logic.ShareLogic;
import cn.com.prinofen.mvclip.protocol.models.BaseSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.Video;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;
import cn.com.prinofen.mvclip.util.CommonUtil;
import cn.com.prinofen.mvclip.util.PlaybackListener;

import java.util.ArrayList;

/**
 * Base class for fragments that should display a video feeds
 *
 * @param <E>
 *            The data model class used for this list
 */
public abstract class VideoListFragment<E extends BaseSeaMonsterModel>
		extends VideoPlaybackFragment implements VideoListCallback,
		ScrollPlayController.PageListener, PlaybackListener, PlayerDataSource {
	/**
	 * Indicates the default page size
	 */
	private int pageSize = 6;

	/**
	 * Indicates the last received page
	 */
	private int pageIndex = 0;

	/**
	 * Indicates whether the data loaded
	 */
	private boolean dataLoaded = false;

	/**
	 * Indicates we should load data now
	 */
	protected boolean autoLoad = true;

	// Load status
	private byte loadState = LOAD_STATUS_IDLE;

	// Load status constants
	private static final byte LOAD_STATUS_IDLE = 0x01;
	/**
	 * JOIN marks the initial load, REFRESH a pull-to-refresh and LOAD_MORE a next-page request;
	 * only IDLE lets the placeholder view and the refresh indicator be changed.
	 */
	private static final byte LOAD_STATUS_JOIN = 0x02;
	private static final byte LOAD_STATUS_REFRESH = 0x03;
	private static final byte LOAD_STATUS_LOAD_MORE = 0x04;

	protected LoadDataView loadDataView;

	protected ScrollPlayController contentView;

	/**
	 * Set through bindAdapter. Result handling, onDestroyView and the visibility handler use it
	 * without a null check, so it must be bound before any load result arrives.
	 */
	protected ModelAdapter<E> adapter;

	/**
	 * Refreshed from contentView on each getPlayerState call.
	 */
	protected VideoPlayerView.PlaybackController videoPlayer;

	// Request ids
	private int preloadRequestId;
	/**
	 * Each request id holds what the matching start call returned, with 0 meaning the request was
	 * not started; onStatusChanged routes a result by comparing its id with these fields.
	 */
	private int initialRequestId;
	private int refreshRequestId;
	private int loadMoreRequestId;

	/**
	 * Both managers are resolved in onCreate, registered with in onViewCreated and unregistered in
	 * onDestroyView, so those calls must stay paired.
	 */
	protected CommentManager videoManager;
	protected ShareLogic dataManager;

	/**
	 * Size of the last accepted page. onLoadMore requests another page only when this equals
	 * pageSize (6), so a short page of 4 ends paging until an initial or refresh load replaces it.
	 */
	private int lastPageCount;

	private View rootView;

	/**
	 * Start request to initialize the view
	 */
	public abstract int startInitialRequest();

	/**
	 * Start request to refresh the list, called when list starts refreshing
	 */
	public abstract int startRefreshRequest();

	/**
	 * Start request to load more items in the list
	 */
	public abstract int startLoadMoreRequest();

	/**
	 * Creates the list content view
	 */
	public abstract ScrollPlayController createListView();

	public abstract LoadDataView createLoadDataView();
	
	/**
	 * Checks the response of a request
	 * 
	 * @return true by default; subclasses may override
	 */
	public boolean checkResponse(boolean wantJSONArray, int requestId, Object object) {

		// The value decides whether a preload goes on to a network request, whether loadState
		// returns to idle after the initial load, and whether the refresh loading indicator is
		// finished.
		return true;
	}

	/**
	 * Order is not relied on: canDownload chooses which targets appear, and
	 * ShareTargetClickListener compares the target of the tapped option.
	 */
	public enum ShareTarget {
		//分享到飞信
		SHARE_TO_FEITION, 
		//分享到飞信旁
		SHARE_TO_PRINOFEN_BESIDE, 
		//分享到微信好友，朋友圈
		SHARE_TO_WEIXIN, SHARE_TO_WEIXIN_CIRCLE, 
		//分享到微博
		SHARE_TO_WEIBO, 
		//分享到QQ,QQ空间
		SHARE_TO_QQ, SHARE_TO_QQ_ZONE
	}

	/**
	 * Get whether data loaded
	 */
	protected final boolean isDataLoaded() {
		return dataLoaded;
	}

	/**
	 * Starts loading local data for the given load state
	 * 
	 * @return the request id, or 0 if nothing was started and the network
	 *         request should be started
	 */
	public int getRequestId(byte actionType) {
		// Returning 0 sends callers straight to the network request. An override that starts a
		// local load returns its id; that id is stored as preloadRequestId, and its result reaches
		// handleLoadResult.
		return 0;
	}

	/**
	 * Handle load task complete
	 */
	private void handleLoadResult(boolean join) {
		// join is checkResponse applied to the preload result. In JOIN, true goes on to the
		// initial network request, while false redraws the adapter as it stands and returns to
		// idle.
		if (loadState == LOAD_STATUS_JOIN) {
			if (join) {
				// To join
				onJoinClicked();
			} else {
				adapter.notifyDataSetChanged();
				resetLoadState();
			}
		} else if (loadState == LOAD_STATUS_REFRESH) {
			// The refresh path mirrors this. If startRefreshRequest returns 0, the list's loading
			// indicator is stopped so it does not stay on with nothing pending.
			if (join) {
				// Start refresh request
				refreshRequestId = startRefreshRequest();

				if (refreshRequestId != 0) {
					loadState = LOAD_STATUS_REFRESH;
				} else {
					contentView.getListView().finishLoading();
					resetLoadState();
				}
			} else {
				adapter.notifyDataSetChanged();
				resetLoadState();
			}
		}
	}

	/**
	 * Handle on join clicked
	 */
	private void onJoinClicked() {
		// Start join
		initialRequestId = startInitialRequest();

		// A nonzero id means the request is pending and its result comes back through
		// onStatusChanged. With 0, state is reset first because onListChanged only acts when idle,
		// and only then can it show the error view.
		if (initialRequestId != 0) {
			loadState = LOAD_STATUS_JOIN;
			if (loadDataView != null) {
				loadDataView.showLoading();
			}
		} else {
			resetLoadState();
			// Show error message
			onListChanged(0, 3);
		}
	}

	/**
	 * Returns the list to the idle load state, for subclasses that switch the list's content
	 */
	protected final void resetPaging() {
		resetLoadState();
	}

	/**
	 * Reset load states
	 */
	private void resetLoadState() {
		// Every call here dereferences contentView, so it must only run after onViewCreated has
		// set it. It also re-enables pull-to-load, which onViewCreated turns off during the first
		// load.
		loadState = LOAD_STATUS_IDLE;

		contentView.getListView().setLoadEnabled(true);
		contentView.getListView().finishLoading();
		contentView.getListView().showLoadMoreFooter();
	}

	/**
	 * Called when list data changed
	 */
	@Override
	public void onListChanged(int itemCount, int resultCode) {
		// Only the idle state updates the placeholder, so a report that arrives while a load is
		// pending leaves the loading view in place. With 0 items, getNetworkType returning -1
		// selects the no-network text and any other value selects the data error text; a nonzero
		// count hides the placeholder.
		if (loadDataView == null) {
			return;
		}

		if (loadState == LOAD_STATUS_IDLE) {
			if (itemCount == 0) {// 显示没有搜索到
				String errorMessage = "";

				// If there is no network availability

				if (CommonUtil.getNetworkType(baseActivity) == -1) {
					errorMessage = baseActivity.getResources().getString(
							R.string.error_no_net);
				} else {
					// Get other error message
					if (loadState == LOAD_STATUS_IDLE) {
						errorMessage = baseActivity.getResources().getString(
								R.string.error_get_data);
					}
				}

				loadDataView.showEmptyIcon(R.drawable.search_no_data,
						Html.fromHtml(errorMessage));
			} else {
				loadDataView.hideAll();
			}
		}
	}

	/**
	 * Registers this fragment as the adapter's player controller.
	 */
	void bindAdapter(ModelAdapter<E> adapter) {
		this.adapter = adapter;
		this.adapter.setPlayerController(this);
		this.adapter.setSelectedPosition(hashCode());
	}

	@Override
	public void onStatusChanged(ObserverRegistry observable, int requestid,
			byte valueType, byte operationResult, Object data) {
		// The parent sees every event first. Then the request id picks the load being answered:
		// result 2 is parsed and applied, and result 3 idles the state and reports failure.
		super.onStatusChanged(observable, requestid, valueType,
				operationResult, data);
		// A preload result is not parsed here. handleLoadResult either redraws the adapter or
		// starts the network request, and on failure the placeholder is also updated from the
		// adapter's current count.
		if (requestid == preloadRequestId) {
			if (operationResult == 2) {
				handleLoadResult(checkResponse(true, requestid, data));
			} else if (operationResult == 3) {
				handleLoadResult(checkResponse(false, requestid, data));
				onListChanged(adapter.getCount(), 3);
			}
		} else if (requestid == initialRequestId) {
			if (operationResult == 2) {
				boolean join = checkResponse(true, requestid, data);
				// parseResponse returns null by default, and then the raw data is used; only a
				// ListSeaMonsterModel is applied.
				Object parsed = parseResponse(data);

				if (parsed != null) {
					data = parsed;
				}

				if (join) {
					loadState = LOAD_STATUS_IDLE;
				}
				if (data instanceof ListSeaMonsterModel) {
					ListSeaMonsterModel list = (ListSeaMonsterModel) data;
					// A 200 code replaces all items and restarts paging at page 1. For example, 6
					// items equal pageSize, so the footer shows and load more stays possible; 4
					// items show the no-more-data status; 0 items leave the footer hidden as
					// onViewCreated set it.
					if(list.getResultCode() == 200) {
						dataLoaded = true;
						pageIndex = 1;
						lastPageCount = list.size();
						adapter.replaceItems(list);
						if (lastPageCount == pageSize) {
							contentView.showFooter();
						} else if (lastPageCount > 0) {
							contentView.showFooterStatus(R.string.no_more_data);
						}
					}else {
						ToastUtil.showText(baseActivity, list.getErrorMsg());
					}
				}

				// Pull-to-load is turned back on only when checkResponse accepted the response.
				// Otherwise it stays off and loadState stays JOIN, so showRefreshing and
				// hideRefreshing do nothing.
				contentView.getListView().setLoadEnabled(join);
			} else if (operationResult == 3) {
				// State is idled before onListChanged so the error view can appear.
				loadState = LOAD_STATUS_IDLE;
				contentView.getListView().setLoadEnabled(
						checkResponse(false, requestid, data));
				onListChanged(adapter.getCount(), 3);
			}
		} else if (requestid == refreshRequestId) {
			if (operationResult == 2) {
				loadState = LOAD_STATUS_IDLE;

				boolean result = checkResponse(true, requestid, data);
				Object parsed = parseResponse(data);

				if (parsed != null) {
					data = parsed;
				}
				if (data instanceof ListSeaMonsterModel) {
					ListSeaMonsterModel list = (ListSeaMonsterModel) data;
					// Same replacement and footer rules as the initial load above.
					if(list.getResultCode() == 200) {
						dataLoaded = true;
						pageIndex = 1;
						lastPageCount = list.size();

						adapter.replaceItems(list);
	
						if (lastPageCount == pageSize) {
							contentView.showFooter();
						} else if (lastPageCount > 0) {
							contentView.showFooterStatus(R.string.no_more_data);
						}
					}else {
						ToastUtil.showText(baseActivity, list.getErrorMsg());
					}
				}

				// The loading indicator is finished only for an accepted response.
				if (result) {
					contentView.getListView().finishLoading();
				}
			} else if (operationResult == 3) {
				loadState = LOAD_STATUS_IDLE;
				contentView.getListView().finishLoading();
				checkResponse(false, requestid, data);
				onListChanged(adapter.getCount(), 3);
			}
		} else if (requestid == loadMoreRequestId) {
			if (operationResult == 2) {
				loadState = LOAD_STATUS_IDLE;
				checkResponse(true, requestid, data);
				Object parsed = parseResponse(data);

				if (parsed != null) {
					data = parsed;
				}

				if (data instanceof ListSeaMonsterModel) {
					ListSeaMonsterModel list = (ListSeaMonsterModel) data;

					// Only a 200 code advances pageIndex and appends items. On an error code,
					// lastPageCount keeps its previous value, so the footer decision below reuses
					// the last accepted page size.
					if(list.getResultCode() == 200) {
						pageIndex++;
						lastPageCount = list.size();
						adapter.addItems(list);
					}else {
						ToastUtil.showText(baseActivity, list.getErrorMsg());
					}
				}
				// A full page restores the load-more footer. Any shorter page, including an empty
				// one, shows the no-more-data status, and after that onLoadMore stops requesting.
				if (lastPageCount == pageSize) {
					contentView.showFooter();
					contentView.getListView().showLoadMoreFooter();
				} else {
					contentView.showFooterStatus(R.string.no_more_data);
				}
			} else if (operationResult == 3) {
				// pageIndex and lastPageCount are left unchanged here, so a later onLoadMore is
				// still allowed to request the same page.
				loadState = LOAD_STATUS_IDLE;
				contentView.getListView().showLoadMoreFooter();
				contentView.showFooterStatus(R.string.error_get_data_fail);
				checkResponse(false, requestid, data);
			}
		}

		// Comment-manager events carry a String[] whose index 1 is passed as the project id and
		// index 0 as the video id, in containsItem's parameter order.
		if (observable instanceof CommentManager) {
			// Video deleted
			if (valueType == 0) {

				// This answers the delete started from showVideoMenu. The loading dialog shown
				// there is dismissed on either outcome, and on success the list refreshes only if
				// it holds the deleted video.
				if (operationResult == 2) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					String[] uris = (String[]) data;
					if (containsItem(uris[1], uris[0])) {
						showRefreshing();
					}

				} else if (operationResult == 3) {
					// Update ui
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}

				}
			} else if (valueType == 2) {

				if (operationResult == 1) {
					String[] videoId = (String[]) data;
					adapter.notifyItem(videoId[1], videoId[0]);
				} else if (operationResult == 3) {

					String[] videoId = (String[]) data;
					adapter.updateItem(videoId[1], videoId[0]);
				} else if (operationResult == 2) {
					String[] videoId = (String[]) data;
					adapter.notifyItem(videoId[1], videoId[0]);
				}
			} else if (valueType == 4) {
				if (operationResult == 1) {
					String[] videoId = (String[]) data;
					adapter.updateItem(videoId[1], videoId[0]);
				} else if (operationResult == 3) {

					String[] videoId = (String[]) data;
					adapter.notifyItem(videoId[1], videoId[0]);
				} else if (operationResult == 2) {
					String[] videoId = (String[]) data;
					adapter.updateItem(videoId[1], videoId[0]);
				}
			}
		} else if (observable instanceof ShareLogic) {
			// A completed share event makes the adapter play the shared video.
			if(valueType == 0) {
				if(operationResult == 2) {
					ShareLogic.ShareRecord record = (ShareLogic.ShareRecord) data;
					adapter.play(record.getVideo());
				}
			}
		}
	}

	/**
	 * Determine if current list contains the item
	 */
	protected boolean containsItem(String projectId, String videoId) {
		return adapter.checkItem(projectId, videoId);
	}

	@Override
	public void onLabelClick(VideoLabel label) {
		// A null label is ignored; otherwise the label is passed to LabelActivity as a parcelable
		// extra.
		if (label != null) {
			// Start label activity
			Intent labelActivity = new Intent(baseActivity, LabelActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("label", label);
			labelActivity.putExtras(bundle);

			startActivity(labelActivity);
		}
	}

	/**
	 * Starts or stops playback when the fragment's visibility changes
	 * @param visible
	 */
	@Override
	protected void onUserVisibleChanged(boolean visible) {
		super.onUserVisibleChanged(visible);
		// Redrawing and registering the player are posted 200 ms later, while hiding releases the
		// player at once. The auto-preload refresh starts only when a subclass enables it and no
		// load is pending.
		if (visible) {
			getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					registerPlayer();
				}
			}, 200);
		} else {
			releasePlayer();
		}

		if (visible && isAutoPreloadEnabled() && loadState == LOAD_STATUS_IDLE) {
			showRefreshing();
		}
	}

	/**
	 * Parses the response object into a model
	 */
	protected Object parseResponse(Object value) {
		return null;
	}

	@Override
	public final boolean canPlay(Video video) {

		// The tap opens VideoDetailActivity with the video id under VIDEO_ID instead of playing in
		// place, and false is returned in every case.
		Intent videoActivity = new Intent(baseActivity, VideoDetailActivity.class);
		Bundle bun = new Bundle();
		bun.putString("VIDEO_ID", video.getVideoId());
		videoActivity.putExtras(bun);

		startActivity(videoActivity);
		return false;
	}

	/**
	 * Collects or cancels the collection of the video
	 * 
	 * @return true if the request was started
	 */
	@Override
	public final boolean onVideoSelected(boolean collect, Video video) {
		boolean handled = false;
		if (video != null) {
			// A logged-in user's choice praises the video when collect is true and cancels the
			// praise when it is false, with this fragment as the result listener. A logged-out
			// user triggers runWhenAttached with no task, and false is returned.
			if (listenerHub.isLoggedIn()) {
				if (!collect) {
					videoManager.cancelPraise(video.getVideoId(),
							video.getProjectId(), this);
				} else {
					videoManager.praiseVideo(video.getVideoId(),
							video.getProjectId(), this);
				}
				handled = true;
			} else {
				runWhenAttached(null);
			}
		}
		return handled;
	}

	/**
	 * Shows the share dialog for the video
	 * 
	 * @return true if the dialog was shown
	 */
	@Override
	public final boolean canDownload(Video video) {
		boolean shown = false;
		// Prinofen entries appear only when Prinofen is available and WeChat entries only when WeChat
		// is; Weibo, QQ and Qzone are always offered. That gives 7 entries with both available and
		// 3 with neither.
		if (!CommonUtil.isNetworkAvailable(this.baseActivity)) {
			// When offline, a toast is shown and false is returned without a dialog; a null video
			// also returns false.
			ToastUtil.showResourceWithIcon(this.baseActivity, R.string.error_no_net_normal,
					R.drawable.internet_error);
		} else if (video != null) {
			BaseActivity activity = this.baseActivity;
			boolean prinofenAvailable = PrinofenLogic.isPrinofenAvailable();
			boolean weChatAvailable = AppContext.getInstance().getAccountManager()
					.getShareLogic().isWeChatAvailable();
			ArrayList<BaseFragment.ShareOption> options = new ArrayList<>();
			if (prinofenAvailable) {
				options.add(new BaseFragment.ShareOption(ShareTarget.SHARE_TO_FEITION,
						R.drawable.btn_share_prinofen,
						getString(R.string.share_to_feition)));
				options.add(new BaseFragment.ShareOption(ShareTarget.SHARE_TO_PRINOFEN_BESIDE,
						R.drawable.btn_share_fetionbeside,
						getString(R.string.share_to_feitionbeside)));
			}
			if (weChatAvailable) {
				options.add(new BaseFragment.ShareOption(ShareTarget.SHARE_TO_WEIXIN,
						R.drawable.btn_share_weixin,
						getString(R.string.share_to_weixin)));
				options.add(new BaseFragment.ShareOption(ShareTarget.SHARE_TO_WEIXIN_CIRCLE,
						R.drawable.btn_share_friendspace,
						getString(R.string.share_to_friendspace)));
			}
			options.add(new BaseFragment.ShareOption(ShareTarget.SHARE_TO_WEIBO,
					R.drawable.btn_share_weibo, getString(R.string.share_to_weibo)));
			options.add(new BaseFragment.ShareOption(ShareTarget.SHARE_TO_QQ,
					R.drawable.share_to_qq, getString(R.string.share_to_QQ)));
			options.add(new BaseFragment.ShareOption(ShareTarget.SHARE_TO_QQ_ZONE,
					R.drawable.share_to_qzone, getString(R.string.share_to_QZone)));
			HundredAlertDialog.Builder builder = new HundredAlertDialog.Builder(this.baseActivity);
			builder.setCancelable();
			// icons and titles are filled in the same order as options, so the index the dialog
			// reports to ShareTargetClickListener selects the matching ShareOption.
			int[] icons = new int[options.size()];
			CharSequence[] titles = new CharSequence[options.size()];
			for (int i = 0; i < options.size(); i++) {
				BaseFragment.ShareOption option = options.get(i);
				icons[i] = option.getIconRes();
				titles[i] = option.getTitle();
			}
			builder.setItemsWithIcons(icons, titles, new ShareTargetClickListener(this, options, video));
			builder.setTitle(R.string.alert_dialog_share_title);
			builder.setOnCancelListener(new ShareCancelListener(this));
			Dialog dialog = builder.create();
			// Touching outside the dialog cancels it, and the cancel reaches ShareCancelListener.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			shown = true;
		}
		return shown;
	}

	@Override
	public final void onRefresh() {
		// A local preload is tried first. The network refresh starts only when getRequestId
		// returns 0, and if that also returns 0 the indicator is stopped and loadState is left as
		// it was.
		preloadRequestId = getRequestId(LOAD_STATUS_REFRESH);
		if (preloadRequestId != 0) {
			loadState = LOAD_STATUS_REFRESH;
		} else {
			refreshRequestId = startRefreshRequest();
			if (refreshRequestId != 0) {
				loadState = LOAD_STATUS_REFRESH;
			} else {
				contentView.getListView().finishLoading();
			}
		}
	}

	@Override
	public final void onLoadMore() {
		// Paging continues only after a full page. With pageSize 6, a last page of 6 starts a
		// request, while a last page of 4 only shows the no-more-data status. If the start call
		// returns 0, the load-more footer is restored so it can be tried again.
		if (pageSize == lastPageCount) {
			loadMoreRequestId = startLoadMoreRequest();

			if (loadMoreRequestId != 0) {
				loadState = LOAD_STATUS_LOAD_MORE;
				contentView.showFooter();
			} else {
				contentView.getListView().showLoadMoreFooter();
			}
		} else {
			contentView.showFooterStatus(R.string.no_more_data);
		}
	}

	@Override
	public final void onVideoClick(final Video video) {

		if (video == null) {
			return;
		}

		if (listenerHub.isLoggedIn()) {
			showVideoMenu(video);
		} else {
			// Show the menu once the user has logged in
			runWhenAttached(new Runnable() {

				@Override
				public void run() {
					showVideoMenu(video);
				}
			});
		}
	}

	/**
	 * Shows the menu data
	 * 
	 * @param video
	 *            The video to show menu data
	 */
	protected final void showVideoMenu(final Video video) {
		// The menu has a single entry: the video's owner sees delete and everyone else sees
		// report, and the which index selects the action in the listener.
		final String[] menuItems_delete = new String[] {
				getString(R.string.hundred_delete_video)};
		final String[] menuItems_report = new String[] {
			getString(R.string.hundred_report_video)};
		  HundredAlertDialog.Builder builder = new HundredAlertDialog.Builder(baseActivity);
		  builder.setCancelable();
		  // Ownership is decided by matching the video's user id against the logged-in account.
		  if (AppContext.getInstance().isLoggedInAs(video.getUserId())) {
			  builder.setItems(menuItems_delete, new DialogInterface.OnClickListener() {
				  
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
					  switch (which) {
					  case 0:
						  
						  final MessageDialog deleteMsgDialog = new MessageDialog(baseActivity);
						  deleteMsgDialog.setTitle(R.string.alert_dialog_delete_video_title);
						  deleteMsgDialog.setContentText(
								  R.string.hundred_delete_video_confirm);
						  // In this dialog the positive button only dismisses the confirmation,
						  // and the negative button performs the deletion.
						  deleteMsgDialog.setPositiveButton(
								  R.string.hundred_delete_project_cancle,
								  new View.OnClickListener() {
									  
									  @Override
									  public void onClick(View v) {
										  deleteMsgDialog.dismiss();
									  } 
								  });
						  deleteMsgDialog.setNegativeButton(
								  R.string.hundred_delete_project_sure,
								  new View.OnClickListener() {
									  
									  @Override
									  public void onClick(View v) {
										  //Start to delete the video
										  videoManager.deleteVideo(
												  video.getVideoId(),
												  video.getProjectId());
										  // The player is released before the list changes.
										  // loadingDialog stays up until onStatusChanged receives
										  // the delete result from the comment manager and
										  // dismisses it.
										  releasePlayer();
										  deleteMsgDialog.dismiss();

										  showDialog(loadingDialog);
									  }
								  });
						  showDialog(deleteMsgDialog);
						  
						  break;
					  case 1:
						  
						  dialog.dismiss();
						  
						  break;
					  
					  default:
						  break;
					  }     
				  }
			  });
		  } else {
			  builder.setItems(menuItems_report, new DialogInterface.OnClickListener() {
				  
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
					  switch (which) {
					  case 0:
		  				// The feedback screen is opened as type 1 with the project and video ids
		  				// of the reported video.
		  				Intent videoActivity = new Intent(baseActivity, FeedBackActivity.class);
		  				Bundle bun = new Bundle();
		  				bun.putInt("type", 1);
		  				bun.putString("report_project_id", video.getProjectId());
		  				bun.putString("report_video_id", video.getVideoId());
		  				videoActivity.putExtras(bun);
		  				startActivity(videoActivity);
						  
						  break;
					  case 1:
						  
						  dialog.dismiss();
						  
						  break;
					  
					  default:
						  break;
					  }     
				  }
			  });
						  
			  }
		 
		  builder.setTitle(R.string.alert_dialog_title);
		  builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		       @Override
		       public void onCancel(DialogInterface dialog) {
		       }
		  });
		  final Dialog dialog = builder.create();
		  dialog.setCanceledOnTouchOutside(true);
		  
		dialog.show();
	}

	@Override
	public final VideoPlayerView.PlaybackController getPlayerState() {
		// Each call reads the controller again from contentView instead of reusing the cached
		// field.
		videoPlayer = contentView.getPlayerState();
		return videoPlayer;
	}

	@Override
	public final PlayerDataSource createPlayerView() {
		// The list view object itself serves as the player data source.
		return contentView;
	}

	/**
	 * Determines if the fragment is auto preload enabled
	 */
	boolean isAutoPreloadEnabled() {
		// Returning false keeps onUserVisibleChanged from starting a refresh; a subclass overrides
		// this to turn auto preload on.
		return false;
	}

	/**
	 * Show refreshing
	 */
	public void showRefreshing() {
		// Acts only while idle, so a pending join, refresh or load-more keeps control of the
		// indicator.
		if (loadState == LOAD_STATUS_IDLE) {
			contentView.getListView().setRefreshing(true);
		}
	}

	/**
	 * Hide refreshing
	 */
	public final void hideRefreshing() {
		if (loadState == LOAD_STATUS_IDLE) {
			contentView.getListView().setRefreshing(false);
		}
	}

	/**
	 * Shares the video to Qzone
	 * 
	 * @param video
	 *            The video to share
	 */
	protected final void shareToQZone(Video video) {
		ShareLogic logic = AppContext.getInstance().getAccountManager()
				.getShareLogic();
		logic.shareToQZone(video, baseActivity);
	}

	/**
	 * Shares the video to QQ
	 * 
	 * @param video
	 *            The video to share
	 */
	protected final void shareToQQ(Video video) {
		ShareLogic logic = AppContext.getInstance().getAccountManager()
				.getShareLogic();
		logic.shareToQQ(video, baseActivity);
	}

	/**
	 * Disables the auto load feature of the list
	 */
	protected final void disableAutoLoad() {
		// In this class autoLoad is read only in onViewCreated, so this must be called before the
		// view is created to take effect.
		autoLoad = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// dataLoaded becomes true only after an initial or refresh response with code 200.
		dataLoaded = false;
		videoManager = AppContext.getInstance().getAccountManager()
				.getCommentManager();
        dataManager = AppContext.getInstance().getAccountManager().getShareLogic();
		

	}

	@Override
	public void onDestroyView() {

		// The listeners registered in onViewCreated are removed here, so the managers stop calling
		// into a view that no longer exists.
		adapter.onDetach();
		videoManager.unregisterListener(this);
        dataManager.unregisterListener(this);
		super.onDestroyView();
	}

	/**
	 * Sets up the list views and starts the initial load if enabled
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		videoManager.registerListener(this);
        dataManager.registerListener(this);
		this.rootView = view;
		// contentView is assigned before any load starts, because resetLoadState, the result
		// handlers, createPlayerView and getPlayerState all dereference it.
		contentView = createListView();
		contentView.setFragmentId(this);
		contentView.getListView().setListener(this);
		contentView.setPageListener(this);
		loadDataView = createLoadDataView();
		contentView.hideFooter();
 
		// Start auto loading if enabled
		if (autoLoad) {
			// Pull-to-load stays off until the first load finishes. A nonzero preload id enters
			// JOIN and shows the loading view; otherwise onJoinClicked starts the network request
			// directly.
			contentView.getListView().setLoadEnabled(false);

			preloadRequestId = getRequestId(LOAD_STATUS_JOIN);
			if (preloadRequestId != 0) {
				loadState = LOAD_STATUS_JOIN;
				if (loadDataView != null) {
					loadDataView.showLoading();
				}
			} else {
				onJoinClicked();
			}
		}

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Gets the current page size
	 */
	final int getPageSize() {
		return pageSize;
	}

	/**
	 * Gets the current page index
	 */
	final int getPageIndex() {
		// pageIndex is 1 after an accepted initial or refresh load and grows by one for each
		// accepted load-more page.
		return pageIndex;
	}

	public final byte getLoadState() {
		return loadState;
	}

	
}
