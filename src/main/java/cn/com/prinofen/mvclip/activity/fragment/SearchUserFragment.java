/*
 * Lists user search results page by page, with the same flow as the project page. search restarts
 * at page 0 and calls UserManager.searchUsers, and onStatusChanged uses the stored request ids to
 * replace the adapter's rows with the first page or append a later one. A previous reply of
 * exactly 20 rows lets onLoadMore request the next page, and updateFooterState turns the last
 * reply's size into the footer's state. Tapping a row returns to MainActivity when the app is
 * logged in as that user, and otherwise opens UserSpaceActivity for them.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.MainActivity;
import cn.com.prinofen.mvclip.activity.UserSpaceActivity;
import cn.com.prinofen.mvclip.adapter.SearchUserAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CustomListView;
import cn.com.prinofen.mvclip.control.view.FooterLoadDataView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.logic.UserManager;
import cn.com.prinofen.mvclip.protocol.models.BitmapResourceCache;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.SearchUser;
import cn.com.prinofen.mvclip.util.PlaybackListener;

/**
 * 用户搜索结果的Fragment
 * 
 * 
 */
public final class SearchUserFragment extends SearchPageFragment implements
		AdapterView.OnItemClickListener, StatusObserver, PlaybackListener {
	/** 加载更多 */
	private FooterLoadDataView footerView;
	/** 关键字 */
	private String keyword;
	/** 用户管理器 */
	private UserManager userManager;
	/** 适配器 */
	private SearchUserAdapter adapter;
	private BitmapResourceCache imageCache;
	private CustomListView listView;
	/** 加载视图 */
	private LoadDataView loadDataView;
	private TextView emptyView;
	/** 当前页码 */
	private int pageIndex = 0;
	/** 上一页项目个数 */
	private int lastPageCount;
	/**
	 * Request ids for the first page and for the latest extra page. A reply with any other id,
	 * such as one for a replaced search, is ignored.
	 */
	private int initialRequestId;
	private int loadMoreRequestId;

	/** 调用这个方法创建实例 */
	public static SearchUserFragment newInstance() {
		SearchUserFragment f = new SearchUserFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	/** 更新footerView */
	private void updateFooterState() {

		// With no rows the footer is hidden, and a last reply of 20 hides it too, because another
		// page may exist; a shorter reply shows no-more-data. With 20 rows and then 3, the second
		// reply switches the footer to no-more-data.
		if (adapter.getCount() == 0) {
			footerView.makeInvisible();
		} else {
			// 每页最多20条
			if (lastPageCount == 20
					&& footerView != null) {
				footerView.makeInvisible();
			} else {
				footerView.showNoMoreData();
			}
		}
	}

	@Override
	public void onStatusChanged(ObserverRegistry observer, int id, byte action,
			byte status, Object data) {
		if (id == initialRequestId) {
			// 搜索用户返回
			if (status == 2) {
				if (data != null && data instanceof ListSeaMonsterModel) {
					ListSeaMonsterModel model = (ListSeaMonsterModel) data;
					// Recorded before the code check, so an error reply's size also governs the
					// next load-more.
					lastPageCount = model.size();
					if (model.getResultCode() == 200) {
						// Replaces any rows left by an earlier keyword.
						adapter.setUsers(model);

						if (model.size() > 0) {
							// 有数据，显示
							if (emptyView != null) {
								emptyView.setVisibility(View.GONE);
							}
						} else {
							// 没有数据，显示搜索为空
							if (emptyView != null) {
								emptyView.setVisibility(View.VISIBLE);
							}
						}

					} else {
						// On a non-200 code the old rows stay in the adapter, the empty view shows
						// and the error message is toasted.
						if (emptyView != null) {
							emptyView.setVisibility(View.VISIBLE);
						}
						ToastUtil.showText(getActivity(),
								model.getErrorMsg());
					}
				}
				// 更新Footer
				updateFooterState();
				// 提示布局隐藏
				if (loadDataView != null) {
					loadDataView.hideAll();
				}
				if (listView != null) {
					listView.show();
					listView.hide();
				}
			} else if (status == 3) {
				// Status 3 on the first page leaves earlier rows in place and shows the empty view
				// only if there are none.
				if (adapter != null && adapter.getCount() == 0) {
					if (emptyView != null) {
						emptyView.setVisibility(View.VISIBLE);
					}
				}
				if (loadDataView != null) {
					loadDataView.hideAll();
				}
				if (listView != null) {
					listView.show();
					listView.hide();
				}
			}
		} else if (id == loadMoreRequestId) {
			// 加载列表返回
			if (status == 2) {
				if (data != null && data instanceof ListSeaMonsterModel) {
					ListSeaMonsterModel model = (ListSeaMonsterModel) data;
					lastPageCount = model.size();
					if (model.getResultCode() == 200) {
						// Later pages go after the existing rows.
						adapter.appendUsers(model);
					} else {
						ToastUtil.showText(getActivity(),
								model.getErrorMsg());
					}
				}
				if (listView != null) {
					listView.show();
					listView.hide();
				}
				// 更新Footer
				updateFooterState();
				if (loadDataView != null) {
					loadDataView.hideAll();
				}
			} else if (status == 3) {
				// 恢复页码
				pageIndex--;
				// With the index stepped back, the next onLoadMore retries the failed page number.
				updateFooterState();
				// Only failure data of type com.renrelor.error.ApiException has its text shown in the footer
				// and a toast.
				if (footerView != null && data instanceof com.renrelor.error.ApiException) {
					// 提示用户及显示提示
					footerView.showMessage(data.toString());
					ToastUtil.showText(getActivity(), data.toString());
				}
				if (listView != null) {
					listView.show();
					listView.hide();
				}
				if (loadDataView != null) {
					loadDataView.hideAll();
				}
			}
		}
	}

	@Override
	public void search(String keyword) {
		// 设置搜索关键字
		this.keyword = keyword;
		// Paging restarts at 0 for each new keyword, and rows are not cleared until the first
		// reply. loadDataView comes from onCreateView, so the view must exist.
		pageIndex = 0;
		// 发送消息
		initialRequestId = userManager.searchUsers(keyword, 0, this);
		// 等待提示
		loadDataView.showLoading();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// 判断当页项目个数是否已达最大
		if (lastPageCount == 20) {
			// Only a previous reply of exactly 20 rows sends a request. pageIndex goes up first,
			// for example from 1 to 2 after a second full page, and comes back down if status 3 is
			// reported.
			footerView.showLoading();
			if (adapter != null) {
				// 页码自增
				pageIndex += 1;
				loadMoreRequestId = userManager.searchUsers(keyword,
						pageIndex, this);
			} else {
				listView.hide();
			}
		} else {
			// 显示末尾
			footerView.showNoMoreData();
			listView.hide();
		}
	}

	@Override
	public int getResultCount() {
		// Reports 0 until onCreate has made the adapter.
		if (adapter != null) {
			return adapter.getCount();
		}
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built here, outside the view's lifetime, so loaded rows survive view
		// recreation.
		userManager = AppContext.getInstance().getAccountManager()
				.getUserManager();
		// 获取图片缓存管理器
		imageCache = AppContext.getInstance().getBitmapCache();
		// 适配器
		adapter = new SearchUserAdapter(baseActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.search_tab_fragment, null);
		// 列表布局
		listView = (CustomListView) parentView
				.findViewById(R.id.search_tab_listview);
		// 加载数据布局
		loadDataView = (LoadDataView) parentView
				.findViewById(R.id.load_data_view);
		// 空布局
		emptyView = (TextView) parentView.findViewById(R.id.empty_view);
		// 加载更多
		footerView = new FooterLoadDataView(baseActivity);
		// Stays hidden until a reply sets its state.
		footerView.makeInvisible();
		return parentView;
	}

	/**
	 * Stops replies once the view is gone; the observer is added again at the end of onViewCreated
	 * when a new view is made.
	 */
	@Override
	public void onDestroyView() {
		// 移除观察者
		userManager.removeObserver(this);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 去掉头结点
		position -= listView.getHeaderViewsCount();
		// Header rows are subtracted first; taps on or past the last row, such as the footer, are
		// ignored.
		if (position >= adapter.getCount()) {
			return;
		}
		SearchUser user = (SearchUser) adapter.getItem(position);

		// The user id is compared as a string. For the logged-in user, MainActivity is started
		// with jump_menu 0 and this activity finishes. Other users get UserSpaceActivity with
		// their name, their id as a string and their portrait.
		if (AppContext.getInstance().isLoggedInAs("" + user.getUserId())) {
			// 进入主页
			Intent mainIntent = new Intent(baseActivity, MainActivity.class);
			// 进入个人页
			mainIntent.putExtra("jump_menu", 0);

			startActivity(mainIntent);
			this.getActivity().finish();
		} else {
			// 进入用户空间
			Intent intent = new Intent(baseActivity, UserSpaceActivity.class);
			Bundle b = new Bundle();
			b.putString("user_name", user.getUserName());
			b.putString("user_id", String.valueOf(user.getUserId()));
			b.putString("user_portrait", user.getPortrait());
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadDataView.hideAll();
		listView.setPullRefreshEnabled(false);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		// 列表监听器
		listView.setListener(this);
		listView.setOnItemClickListener(this);
		// Added last, after the list and adapter are ready, so replies arrive only once the views
		// they update exist.
		userManager.addObserver(this);
	}
}
