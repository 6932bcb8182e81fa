/*
 * Profile page for one user. It shows a header with the name and portrait, a title bar with a
 * follow button, and the user's projects listed through ProjectListFragment's paging. The user
 * comes from the "user_id", "user_name" and "user_portrait" arguments or, when there are no
 * arguments and someone is logged in, from the current user. Project pages are supplied to the
 * base class through startInitialRequest, startRefreshRequest and startLoadMoreRequest. User info
 * is requested in getRequestId, follow and unfollow are requested from the title listener, and
 * onStatusChanged handles the answers. Protected hooks let subclasses swap the header attachment,
 * title view id, zoom header, adapter and initial load.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.ProjectListAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.control.view.FooterLoadDataView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.control.view.PullToZoomListView;
import cn.com.prinofen.mvclip.control.view.ScrollPlayController;
import cn.com.prinofen.mvclip.control.view.UserInfoView;
import cn.com.prinofen.mvclip.control.view.UserSpaceTitleView;
import cn.com.prinofen.mvclip.logic.UserManager;
import cn.com.prinofen.mvclip.protocol.models.ConcerModel;
import cn.com.prinofen.mvclip.protocol.models.Project;
import cn.com.prinofen.mvclip.protocol.models.User;
import cn.com.prinofen.mvclip.util.CommonUtil;

public class UserSpaceFragment extends ProjectListFragment {
	protected PullToZoomListView listView;
	private ScrollPlayController listHelper;
	private RelativeLayout rootLayout;
	private UserSpaceTitleView headerView;
	private ProjectListAdapter menuAdapter;
	protected UserInfoView userInfoHeader;
	protected FooterLoadDataView footerView;
	protected UserManager userService;
	protected User user;
	protected String userId;
	protected String userName;
	protected String userPortrait;
	/**
	 * Uses userInfoHeader, so it must run after onCreateView has created it.
	 */
	protected void attachUserInfoHeader(PullToZoomListView listview) {
		listview.setHeaderLayout(userInfoHeader.getView());
	}
	protected int getUserNameViewId() {
		return R.id.user_name;
	}

	private int userInfoRequestId;
	private int followRequestId;
	private int unfollowRequestId;

	/**
	 * Returns the title view built by resetLoadState. It is null until resetLoadState has run.
	 */
	protected PullToZoomListView.ZoomHeaderListener createZoomHeader() {
		return headerView;
	}

	/**
	 * Builds a new title view on each call, showing userName and wired to follow/unfollow and
	 * back. onViewCreated adds the returned view to the root layout.
	 */
	protected View resetLoadState() {
		headerView = new UserSpaceTitleView(baseActivity);
		headerView.setTitle(userName);
		headerView.setListener(new UserSpaceTitleView.ConcernListener() {

			@Override
			public boolean onConcernClick() {
				// When logged in and the user is loaded, isConcerned == 1 sends an unfollow,
				// anything else sends a follow, and true is returned. When logged in but the user
				// is not loaded, false is returned. When not logged in, the same toggle is handed
				// to runWhenAttached and false is returned. The stored request ids are not what
				// onStatusChanged matches on; follow and unfollow responses are recognised by task
				// type.
				if (listenerHub.isLoggedIn()) {
					if (user != null) {
						if (user.getIsConcerned() == 1) {
							unfollowRequestId = userService.unfollow(userId,
									UserSpaceFragment.this);
						} else {
							followRequestId = userService.follow(userId,
									UserSpaceFragment.this);
						}
						return true;
					}
				} else {
					runWhenAttached(new Runnable() {
						@Override
						public void run() {
							if (user != null) {
								if (user.getIsConcerned() == 1) {
									unfollowRequestId = userService.unfollow(userId,
											UserSpaceFragment.this);
								} else {
									followRequestId = userService.follow(userId,
											UserSpaceFragment.this);
								}
							}
						}
					});
				}
				return false;
			}

			@Override
			public void onBackClick() {
				finishFragment();
			}
		});
		return headerView.getView();
	}

	/**
	 * The first load is a refresh, which startRefreshRequest turns into a page-0 project query.
	 */
	protected void loadData() {
		onRefresh();
	}

	protected ProjectListAdapter createMenuAdapter() {
		return new ProjectListAdapter(baseActivity);
	}

	@Override
	public int getRequestId(byte type) {
		// This only triggers the user-info query, and only when getNetworkType does not return -1,
		// the value onListChanged pairs with the no-network text. It returns 0 for every type.
		if (CommonUtil.getNetworkType(baseActivity) != -1) {
			userInfoRequestId = userService.requestUserInfo(userId, this);
		}
		return 0;
	}

	@Override
	public void onListChanged(int preCount, int curCount) {

		// Acts only when the list was empty before the change. With network type -1 the no-network
		// text is shown. Otherwise load state 1 shows the no-projects text and load state 3 shows
		// the loading text. Other states leave the footer as it is.
		if (preCount == 0) {
			if (CommonUtil.getNetworkType(baseActivity) == -1) {
				String sourceString = getResources().getString(
						R.string.error_no_net);
				footerView.showEmpty(R.drawable.search_no_data,
						Html.fromHtml(sourceString));
				return;
			}
			if (getLoadState() == 1) {
				String sourceString = getResources().getString(
						R.string.no_project_data);
				footerView.showEmpty(R.drawable.user_no_video,
						Html.fromHtml(sourceString));
			} else if (getLoadState() == 3) {
				String sourceString = getResources()
						.getString(R.string.loading);
				footerView.showEmpty(R.drawable.search_no_data,
						Html.fromHtml(sourceString));
			}
		}
	}

	@Override
	public void onStatusChanged(ObserverRegistry observable, int requestId,
			byte taskType, byte statusType, Object returnValue) {
		super.onStatusChanged(observable, requestId, taskType, statusType,
				returnValue);
		// statusType: 2 成功, 3 失败
		if (requestId == userInfoRequestId) {
			if (statusType == 2) {
				// A successful info response refreshes the header's name and portrait and sets the
				// follow button text from isConcerned.
				user = (User) returnValue;
				if (user != null) {
					String name = user.getUserName();
					String image = user.getPortrait();
					userInfoHeader.setName(name);
					userInfoHeader.loadPhoto(image);
				}
				if (headerView != null) {
					if (null != user) {
						if (user.getIsConcerned() == 1) {
							headerView.setConcernText("已关注");
						} else {
							headerView.setConcernText("+关注");
						}
					}
				}
			}
		} else if (observable instanceof UserManager) {
			// 关注
			if (taskType == 4) {
				// A successful follow applies only if the concerned uid matches this user's id
				// parsed as an int. It then sets the text to followed and isConcerned to 1. A
				// failure only re-shows the button when returnValue equals the user id string.
				if (statusType == 2) {
					ConcerModel concerModel = (ConcerModel) returnValue;
					if (user != null) {
						if (concerModel.getConcernedUid() == Integer.valueOf(
								user.getUserId()).intValue()) {
							if (headerView != null) {
								headerView.showConcernText();
								headerView.setConcernText("已关注");
							}
							user.setIsConcerned(1);
						}
					}
				} else if (statusType == 3) {
					if (user != null) {
						String userId = user.getUserId();
						if (userId.equals(returnValue)) {
							if (headerView != null) {
								headerView.showConcernText();
							}
						}
					}
				}
			// 取消关注
			} else if (taskType == 6) {
				// For unfollow, both success and failure are matched by returnValue equal to the
				// user id string. Only success changes the text and sets isConcerned to 0.
				if (statusType == 2) {
					if (user != null) {
						String userId = user.getUserId();
						if (userId.equals(returnValue)) {
							headerView.showConcernText();
							headerView.setConcernText("+关注");
							user.setIsConcerned(0);
						}
					}
				} else if (statusType == 3) {
					if (user != null) {
						String userId = user.getUserId();
						if (userId.equals(returnValue)) {
							headerView.showConcernText();
						}
					}
				}
			}

		}
	}

	@Override
	public final void onUserSelected(Project model) {
		// Selecting a project by this same user leaves the page in place; only other users are
		// passed to the base handling.
		if (!model.getUserId().equals(userId)) {
			super.onUserSelected(model);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService = AppContext.getInstance().getAccountManager()
				.getUserManager();
		// Registered here and removed in onDestroyView, so responses are delivered while the view
		// exists.
		userService.init(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle data = getArguments();
		userPortrait = null;
		userName = null;
		// Arguments take priority over the logged-in user. With neither, userId keeps its previous
		// value, and userName stays null until the placeholder below.
		if (data != null) {
			userId = data.getString("user_id");
			userName = data.getString("user_name");
			userPortrait = data.getString("user_portrait");
		} else if (listenerHub.isLoggedIn()) {
			userId = userService.getCurrentUserId();
			userName = userService.getCurrentUserName();
			userPortrait = userService.getLoginUser().getPotrait();
		}
		if (!listenerHub.isLoggedIn() && TextUtils.isEmpty(userName)) {
			userName = "点击登录";
		}
		// The adapter is configured and bound before onViewCreated hands it to
		// ScrollPlayController. The header shows the argument values until the user-info response
		// replaces them.
		menuAdapter = createMenuAdapter();
		menuAdapter.disableConcern();
		menuAdapter.setPlayerController(this);
		menuAdapter.setItemActionListener(this);
		menuAdapter.allowEmptyProjects();
		userInfoHeader = new UserInfoView(baseActivity);
		bindAdapter(menuAdapter);
		rootLayout = (RelativeLayout) inflater.inflate(
				R.layout.new_user_space_menu_fragment, null);
		String name = userName;
		String image = userPortrait;
		userInfoHeader.setName(name);
		userInfoHeader.loadPhoto(image);
		return rootLayout;
	}

	@Override
	public void onDestroyView() {
		userService.removeObserver(this);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Order matters. The header is attached before ScrollPlayController wraps the list.
		// footerView must be set before onListChanged can use it. resetLoadState creates
		// headerView before createZoomHeader hands it to the zoom listener. listHelper must exist
		// before anything calls createListView. Data loads last.
		listView = (PullToZoomListView) view.findViewById(R.id.list_video);
		attachUserInfoHeader(listView);
		listHelper = new ScrollPlayController(baseActivity, listView);
		listHelper.setAdapter(menuAdapter);
		footerView = listHelper.getFooterView();
		rootLayout.addView(resetLoadState(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setOnZoomListener(createZoomHeader());
		listView.setupHeader();
		listView.setTitleViewId(getUserNameViewId());
		// Auto-loading is switched off before the base onViewCreated runs, so the first page comes
		// only from loadData.
		disableAutoLoad();
		super.onViewCreated(view, savedInstanceState);
		loadData();
	}

	@Override
	final public ScrollPlayController createListView() {
		return listHelper;
	}

	@Override
	final public LoadDataView createLoadDataView() {
		// Returning null gives the base class no loading view. Empty and loading messages go
		// through footerView in onListChanged instead.
		return null;
	}

	@Override
	final public int startInitialRequest() {
		// The initial and refresh requests both ask for page 0; only load more uses
		// getPageIndex.
		return protocolService.requestUserProjects(userId, 0, getPageSize(), this);
	}

	@Override
	public int startRefreshRequest() {
		return protocolService.requestUserProjects(userId, 0, getPageSize(), this);
	}

	@Override
	public int startLoadMoreRequest() {
		return protocolService.requestUserProjects(userId, getPageIndex(),
				getPageSize(), this);
	}
	@Override
	boolean isAutoPreloadEnabled() {
		return false;
	}
}
