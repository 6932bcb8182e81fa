/*
 * Lists either the users being followed (type 0) or the followers (type 1), chosen by the "type"
 * argument, and pages through them with UserManager queries. Each query's request id is kept in
 * one of three fields, so onStatusChanged can tell initial, refresh and load-more responses apart.
 * Successful pages replace or extend the ConcernListAdapter. A shared tail in onStatusChanged then
 * sets the footer and hides the loading view. Whether more pages exist is inferred from
 * lastResultCount being exactly 20. Tapping a row, or an item's own click target, opens
 * UserSpaceFragment for any user other than the logged-in one.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.ConcernListAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.CustomListView;
import cn.com.prinofen.mvclip.control.view.FooterLoadDataView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.logic.UserManager;
import cn.com.prinofen.mvclip.protocol.models.BitmapResourceCache;
import cn.com.prinofen.mvclip.protocol.models.ConcernListModel;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.util.PlaybackListener;

/**
 * 我的关注或者我的粉丝页面
 */
public class ConcernFansFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, StatusObserver, CommonTitleView.TitleClickListener,
		PlaybackListener {
	/**
	 * Handles clicks on views inside a row. The adapter position is read from the view's tag,
	 * negative tags are ignored, and the logged-in user's own entry opens nothing. Unlike
	 * onItemClick, this uses startFragment rather than startFragmentForResult.
	 */
	final class ConcernItemClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			int position = (Integer) view.getTag();
			if (position >= 0) {
				ConcernListModel userModel = adapter.getConcernModel(position);
				if (!AppContext.getInstance().isLoggedInAs(
						String.valueOf(userModel.getUserId()))) {
					Bundle bundle = new Bundle();
					bundle.putString("user_name", userModel.getUserName());
					bundle.putString("user_id",
							String.valueOf(userModel.getUserId()));
					bundle.putString("user_portrait", userModel.getPortrait());
					startFragment(UserSpaceFragment.class, bundle);
				}
			}
		}
	}

	private UserManager userService;
	private ConcernListAdapter adapter;
	/**
	 * initialRequestId, refreshRequestId and moreRequestId hold the ids returned by the last query
	 * of each kind; onStatusChanged matches the incoming taskId against them.
	 */
	private int initialRequestId;
	private int refreshRequestId;
	private int moreRequestId;
	private CommonTitleView titleView;
	private LoadDataView loadDataView;
	private FooterLoadDataView footerView;
	private CustomListView listView;
	private TextView emptyView;

	/**
	 * The page last asked for by load-more. A successful refresh resets it to 0, and a failed
	 * load-more steps it back by one.
	 */
	private int pageIndex = 0;

	/**
	 * Size of the latest page that arrived with a list result. The value 20 is treated as "a full
	 * page, so more may follow" both in onLoadMore and in the footer logic.
	 */
	private int lastResultCount;
	private BitmapResourceCache avatarCache;
	/**
	 * 0 selects the following list and 1 selects the followers list. With any other value, no
	 * query is sent.
	 */
	private int userType = 0;

	/**
	 * A non-empty errMsg is shown as it is. Otherwise the HTML empty text for the current userType
	 * is restored. Nothing happens before emptyView is bound.
	 */
	private void updateEmptyView(int visibility, String errMsg) {
		if (emptyView != null) {
			emptyView.setVisibility(visibility);
			if (!TextUtils.isEmpty(errMsg)) {
				emptyView.setText(errMsg);
			} else {
				if (userType == 0) {
					String sourceString = getResources().getString(
							R.string.concern_null);
					emptyView.setText(Html.fromHtml(sourceString));
				} else if (userType == 1) {
					String sourceString = getResources().getString(
							R.string.fans_null);
					emptyView.setText(Html.fromHtml(sourceString));
				}
			}

		}
	}

	@Override
	public final void onTitleClick(int clickType) {
		if (clickType == 0) {
			finishFragment();
		}
	}

	@Override
	public final void onStatusChanged(ObserverRegistry observable, int taskId,
			byte taskType, byte statusType, Object returnValue) {
		// statusType: 2 成功, 3 失败, 其余状态不刷新列表
		boolean handled = true;
		if (taskId == initialRequestId) {
			if (statusType == 2) {
				if (returnValue != null
						&& returnValue instanceof ListSeaMonsterModel) {
					ListSeaMonsterModel listSeaMonsterModel = (ListSeaMonsterModel) returnValue;
					lastResultCount = listSeaMonsterModel.size();
					// A status of 2 can still carry a non-200 result code. In that case the
					// initial load shows the empty view and a toast with the server's message.
					if (listSeaMonsterModel.getResultCode() == 200) {
						adapter.setConcernList(listSeaMonsterModel);
						if (listSeaMonsterModel.size() > 0) {
							updateEmptyView(View.GONE, null);
						} else {
							updateEmptyView(View.VISIBLE, null);
						}
					} else {
						updateEmptyView(View.VISIBLE, null);
						ToastUtil.showText(getActivity(),
								listSeaMonsterModel.getErrorMsg());
					}
				}

			} else if (statusType == 3) {
				// A failure shows its message only when the list is still empty and the error is a
				// com.renrelor.error.ApiException.
				if (adapter != null && adapter.getCount() == 0
						&& returnValue instanceof com.renrelor.error.ApiException) {
					updateEmptyView(View.VISIBLE, returnValue.toString());
				}
			} else {
				handled = false;
			}
		} else if (taskId == refreshRequestId) {
			if (statusType == 2) {
				if (returnValue != null
						&& returnValue instanceof ListSeaMonsterModel) {
					ListSeaMonsterModel listSeaMonsterModel = (ListSeaMonsterModel) returnValue;
					lastResultCount = listSeaMonsterModel.size();
					if (listSeaMonsterModel.getResultCode() == 200) {
						// The adapter is cleared before the new list is set, and pageIndex goes
						// back to 0 so the next load-more asks for page 1. A non-200 refresh keeps
						// the current rows and only shows a toast.
						adapter.clearConcerns();
						adapter.setConcernList(listSeaMonsterModel);
						pageIndex = 0;
						if (listSeaMonsterModel.size() > 0) {
							updateEmptyView(View.GONE, null);
						} else {
							updateEmptyView(View.VISIBLE, null);
						}
					} else {
						ToastUtil.showText(getActivity(),
								listSeaMonsterModel.getErrorMsg());
					}
				}

			} else if (statusType == 3) {
				if (adapter != null && adapter.getCount() == 0
						&& returnValue instanceof com.renrelor.error.ApiException) {
					updateEmptyView(View.VISIBLE, returnValue.toString());
				}
			} else {
				handled = false;
			}
		} else if (taskId == moreRequestId) {
			if (statusType == 2) {
				if (returnValue != null
						&& returnValue instanceof ListSeaMonsterModel) {
					ListSeaMonsterModel listSeaMonsterModel = (ListSeaMonsterModel) returnValue;
					lastResultCount = listSeaMonsterModel.size();
					if (listSeaMonsterModel.getResultCode() == 200) {
						adapter.appendConcerns(listSeaMonsterModel);
					} else {
						ToastUtil.showText(getActivity(),
								listSeaMonsterModel.getErrorMsg());
					}
				}
				// After load-more, the list's hide is called whether or not the result code was
				// 200.
				if (listView != null)
					listView.hide();
			} else if (statusType == 3) {
				// Undoes the increment made in onLoadMore, so a retry requests the same page.
				pageIndex--;
				if (footerView != null && returnValue instanceof com.renrelor.error.ApiException) {
					footerView.showMessage(returnValue.toString());
				}
				if (listView != null)
					listView.hide();
			} else {
				handled = false;
			}
		} else {
			handled = false;
		}

		// Runs for every recognised response. An empty adapter hides the footer, because the empty
		// view covers that case. A last page of exactly 20 also hides it, since more may load.
		// Otherwise the footer shows no-more-data; for example, pages of 20 and then 7 leave
		// lastResultCount at 7. A failure does not change lastResultCount, so the footer reflects
		// the last page received.
		if (handled) {
			if (adapter.getCount() == 0) {
				footerView.makeInvisible();
			} else if (lastResultCount == 20 && footerView != null) {
				footerView.makeInvisible();
			} else {
				footerView.showNoMoreData();
			}
			if (loadDataView != null) {
				loadDataView.hideAll();
			}
			if (listView != null)
				listView.show();
		}
	}

	@Override
	public final void onRefresh() {
		if (userType == 0) {
			// A refresh always asks for page 0; the returned id routes the response to the refresh
			// branch.
			refreshRequestId = userService.queryFollowing(0, this);
		} else if (userType == 1) {
			refreshRequestId = userService.queryFollowers(0, this);
		}
	}

	@Override
	public final void onLoadMore() {
		// Only a last page of exactly 20 leads to another request. pageIndex is raised before the
		// query so that it names the page being requested.
		if (lastResultCount == 20) {
			footerView.showLoading();
			if (adapter != null) {
				pageIndex++;
				if (userType == 0) {
					moreRequestId = userService.queryFollowing(pageIndex, this);
				} else if (userType == 1) {
					moreRequestId = userService.queryFollowers(pageIndex, this);
				}
			} else {
				listView.hide();
			}
		} else {
			footerView.showNoMoreData();
			listView.hide();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			userType = bundle.getInt("type");
		}
		avatarCache = AppContext.getInstance().getBitmapCache();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		userService = AppContext.getInstance().getAccountManager()
				.getUserManager();
		userService.init(this);
		View view = inflater.inflate(R.layout.concern_fans_list_fragment, null);
		titleView = (CommonTitleView) view.findViewById(R.id.common_title_view);
		titleView.setClickListener(this);
		// This title is replaced below for types 0 and 1; any other type keeps it.
		titleView.setTitle(R.string.hundred_more);
		listView = (CustomListView) view.findViewById(R.id.concern_fans_listview);
		emptyView = (TextView) view.findViewById(R.id.empty_view);
		emptyView.setVisibility(View.GONE);
		footerView = new FooterLoadDataView(baseActivity);
		footerView.makeInvisible(); // clear & hide before setup the adapters
		loadDataView = (LoadDataView) view.findViewById(R.id.load_data_view);
		loadDataView.showLoading();

		// The initial page-0 query is sent here, before onViewCreated creates the adapter. Each
		// type also sets its own title, empty-state drawable and HTML empty text.
		if (userType == 0) { //我的关注
			initialRequestId = userService.queryFollowing(0, this);
			titleView.setTitle(R.string.user_concern);
			Drawable drawable = getResources().getDrawable(R.drawable.my_concern_empty);
			emptyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable,null,null);
			String sourceString = getResources().getString(R.string.concern_null);
			emptyView.setText(Html.fromHtml(sourceString));
		} else if (userType == 1) { //我的粉丝
			initialRequestId = userService.queryFollowers(0, this);
			titleView.setTitle(R.string.user_fans);
			Drawable drawable = getResources().getDrawable(R.drawable.no_fans);
			emptyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable,null,null);
			String sourceString = getResources().getString(R.string.fans_null);
			emptyView.setText(Html.fromHtml(sourceString));
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// The adapter is released and refreshed before unregistering from UserManager and before
		// the base class tears down the view.
		adapter.release();
		adapter.refreshConcerns();
		userService.removeObserver(this);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is shifted down by one before the adapter is indexed. Positions that
		// fall outside the adapter after the shift are ignored.
		if (adapter != null && position - 1 >= 0
				&& position - 1 < adapter.getCount()) {
			ConcernListModel concerModel = adapter
					.getConcernModel(position - 1);
			if (null != concerModel
					&& !AppContext.getInstance().isLoggedInAs(
							String.valueOf(concerModel.getUserId()))) {
				Bundle bundle = new Bundle();
				bundle.putString("user_name", concerModel.getUserName());
				bundle.putString("user_id",
						String.valueOf(concerModel.getUserId()));
				bundle.putString("user_portrait", concerModel.getPortrait());
				startFragmentForResult(UserSpaceFragment.class, bundle, -1);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is created here, so it exists only from this point on. The footer is added
		// before setAdapter, and both the item-level and row-level click listeners are wired.
		adapter = new ConcernListAdapter(baseActivity);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		adapter.setItemClickListener(new ConcernItemClickListener());
		listView.setOnItemClickListener(this);
		listView.setListener(this);

	}
}
