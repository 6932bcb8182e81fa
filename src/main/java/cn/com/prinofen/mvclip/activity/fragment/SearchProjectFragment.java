/*
 * Lists project search results page by page, where a full page holds 20 entries, and loads further
 * pages as the list reaches its end. search resets to page 0 and calls
 * ProjectManager.searchProjects, keeping the returned id. With that id, onStatusChanged can tell
 * the first page, which replaces the adapter's rows, from a later page, which is appended. The
 * size of the last reply, kept in lastPageCount, decides both whether onLoadMore asks for another
 * page and what the footer shows. A tapped row opens ProjectDetailActivity with that project's
 * fields as extras.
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
import cn.com.prinofen.mvclip.activity.ProjectDetailActivity;
import cn.com.prinofen.mvclip.adapter.SearchProjectAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CustomListView;
import cn.com.prinofen.mvclip.control.view.FooterLoadDataView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.logic.ProjectManager;
import cn.com.prinofen.mvclip.protocol.models.BitmapResourceCache;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.SearchProject;
import cn.com.prinofen.mvclip.util.PlaybackListener;

/**
 * 项目搜索结果的Fragment
 * 
 */
public final class SearchProjectFragment extends SearchPageFragment implements
		AdapterView.OnItemClickListener, StatusObserver, PlaybackListener {
	private BitmapResourceCache imageCache;
	private FooterLoadDataView footerView;
	private String keyword;
	private ProjectManager projectManager;
	private SearchProjectAdapter adapter;
	private CustomListView listView;
	private LoadDataView loadDataView;
	/** 当前页码 */
	private int pageIndex = 0;
	/** 上一页项目个数 */
	private int lastPageCount;
	private TextView emptyView;
	/**
	 * These hold the ids returned by searchProjects for the first page and for the latest extra
	 * page. Replies carrying any other id are ignored, so after a new search a reply to the older
	 * request has no effect.
	 */
	private int initialRequestId;
	private int loadMoreRequestId;

	/** 调用这个方法创建实例 */
	public static SearchProjectFragment newInstance() {
		SearchProjectFragment f = new SearchProjectFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	private void updateFooterState() {
		// An empty list hides the footer, and a last page of exactly 20 hides it too, since more
		// may follow; anything shorter shows the no-more-data state. For example, 45 results
		// arrive as 20, 20 and 5, and only the third reply shows no more data.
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
			// 搜索项目返回
			if (status == 2) {
				if (data != null && data instanceof ListSeaMonsterModel) {
					ListSeaMonsterModel model = (ListSeaMonsterModel) data;
					// Taken before the result code is checked, so the size of an error reply also
					// counts.
					lastPageCount = model.size();
					if (model.getResultCode() == 200) {
						// The first page replaces whatever an earlier search left in the adapter.
						adapter.setProjects(model);
						if (model.size() > 0) {
							if (emptyView != null) {
								emptyView.setVisibility(View.GONE);
							}
						} else {
							if (emptyView != null) {
								emptyView.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// On a non-200 code the adapter keeps its old rows, the empty view is
						// shown and the model's error message is toasted.
						if (emptyView != null) {
							emptyView.setVisibility(View.VISIBLE);
						}
						ToastUtil.showText(getActivity(),
								model.getErrorMsg());
					}

				}
				// 更新Footer
				updateFooterState();
				if (loadDataView != null) {
					loadDataView.hideAll();
				}
				if (listView != null) {
					listView.show();
					listView.hide();
				}
			} else if (status == 3) {
				// Status 3 on the first page shows the empty view only when no rows remain from an
				// earlier search.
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
						// Later pages are added after the existing rows.
						adapter.appendProjects(model);
					} else {
						ToastUtil.showText(getActivity(),
								model.getErrorMsg());
					}
				}
				if (listView != null) {
					listView.show();
					listView.hide();
				}
				updateFooterState();
				if (loadDataView != null) {
					loadDataView.hideAll();
				}
			} else if (status == 3) {
				// 恢复页码
				pageIndex--;
				// pageIndex was stepped back just above, so the next onLoadMore asks for the same
				// page again. A failure on page 2 returns the index to 1, and the retry sends 2.
				updateFooterState();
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
		// A new keyword restarts paging at 0, but the adapter is not cleared until the reply
		// arrives. loadDataView is set in onCreateView, so the view must exist before this is
		// called.
		pageIndex = 0;
		// 发送消息
		initialRequestId = projectManager.searchProjects(keyword, 0, this);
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
			// Only a previous reply of exactly 20 rows leads to a request. The index is raised
			// before sending, for example from 0 to 1 after a full first page, and it is stepped
			// back if that request reports status 3.
			footerView.showLoading();
			if (adapter != null) {
				// 页码自增
				pageIndex += 1;
				// 发送消息
				loadMoreRequestId = projectManager.searchProjects(keyword,
						pageIndex, this);
			} else {
				listView.hide();
			}
		} else {
			// A short last page means the end has been reached, so no request is sent.
			footerView.showNoMoreData();
			listView.hide();
		}
	}

	@Override
	public int getResultCount() {
		// Reports 0 until onCreate has built the adapter.
		if (adapter != null) {
			return adapter.getCount();
		}
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is made here rather than with the view, so it and its rows outlive a
		// destroyed and recreated view.
		projectManager = AppContext.getInstance().getAccountManager()
				.getProjectManager();
		// 获取图片缓存管理器
		imageCache = AppContext.getInstance().getBitmapCache();
		// 适配器
		adapter = new SearchProjectAdapter(baseActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.search_tab_fragment, null);
		// Registered with the view and removed in onDestroyView, so replies are handled only while
		// the views they touch exist.
		projectManager.addObserver(this);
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
		// Stays hidden until the first reply decides its state.
		footerView.makeInvisible();
		return parentView;
	}

	@Override
	public void onDestroyView() {
		projectManager.removeObserver(this);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 去掉头结点
		position -= listView.getHeaderViewsCount();
		// Header rows are subtracted first; taps at or past the adapter's count, such as on the
		// footer, open nothing.
		if (position >= adapter.getCount()) {
			return;
		}
		// 直接跳入项目详情页面
		Intent intent = new Intent(baseActivity, ProjectDetailActivity.class);
		SearchProject project = (SearchProject) adapter.getItem(position);
		Bundle bundle = new Bundle();
		// Ids travel as strings, while the two day counts go as ints.
		bundle.putString("project_user_name", project.getUserName());
		bundle.putString("project_user_id",
				String.valueOf(project.getUserId()));
		bundle.putString("project_name", project.getProjectName());
		bundle.putString("project_id",
				String.valueOf(project.getProjectId()));
		bundle.putInt("project_duration_day", project.getDurationDay());
		bundle.putInt("project_current_day", project.getCurrentDay());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadDataView.hideAll();
		listView.setPullRefreshEnabled(false);
		// The footer is added before the adapter is set. Pull-to-refresh is off, and onRefresh
		// does nothing.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		// 列表监听器
		listView.setListener(this);
		listView.setOnItemClickListener(this);

	}
}
