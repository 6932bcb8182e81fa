/*
 * Shows a paged list of history labels fetched through LabelHandler. The first page is requested
 * from onViewCreated and again on pull-to-refresh, and later pages are requested on load-more.
 * Results come back in onStatusChanged, which replaces or extends the adapter and then calls
 * finishLoading to settle the list, empty, error and footer states. The isRefreshing and
 * isLoadingMore flags, set by requestPage and cleared by finishLoading, record which kind of
 * request is in flight. The fragment registers as an observer in onCreateView and unregisters in
 * onDestroyView.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.LabelActivity;
import cn.com.prinofen.mvclip.adapter.ActivityHistoryAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.CustomListView;
import cn.com.prinofen.mvclip.control.view.FooterLoadDataView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.logic.LabelHandler;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;
import cn.com.prinofen.mvclip.util.PlaybackListener;

/**
 * 历史活动页面fragment
 */
public class ActivityHistoryFragment extends BaseFragment implements ActivityHistoryAdapter.OnLabelClickListener,
		CommonTitleView.TitleClickListener, PlaybackListener {

	private CustomListView listView;
	private CommonTitleView titleView;
	private LabelHandler labelHandler;
	private ActivityHistoryAdapter adapter;
	private int pageIndex;
	private int pageSize = 20;
	private boolean isRefreshing;
	private boolean isLoadingMore;
	private boolean hasMore;
	private LoadDataView loadDataView;
	private FooterLoadDataView footerView;

	/**
	 * Finishes whichever request was in flight and picks one screen state. If the adapter is
	 * empty, a non-null errMsg shows the error icon with that text, and a null errMsg shows the
	 * search-empty view. If the adapter has rows but no further pages, the footer shows the
	 * no-more-data message. The flags are cleared only at the end, because the first branch reads
	 * them to tell a refresh from a load-more.
	 */
	private void finishLoading(String errMsg) {
		if (isRefreshing) {
			listView.show();

		} else if (isLoadingMore) {
			listView.hide();
		}
		loadDataView.hideAll();
		if (adapter.getCount() == 0) {
			if (null != errMsg) {
				loadDataView.showEmptyIcon(R.drawable.error_no_data, errMsg);
			} else {
				loadDataView.showSearchEmpty();
			}
		} else if (!hasMore) {
			footerView.showMessageRes(R.string.no_more_data);
		}
		isRefreshing = false;
		isLoadingMore = false;
	}

	/**
	 * Page 0 counts as a refresh and any other page as a load-more. onStatusChanged reads this
	 * flag to decide whether the returned labels replace the adapter contents or are appended to
	 * them.
	 */
	private void requestPage() {
		if (pageIndex == 0){
			isRefreshing = true;
		} else{
			isLoadingMore = true;
		}
		labelHandler.requestHistoryLabels(pageIndex, pageSize, this);
	}

	@Override
	public final void onTitleClick(int index) {
		switch (index) {
		case 0:
			finishFragment();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onStatusChanged(ObserverRegistry observable, int taskId,
			byte taskType, byte statusType, Object returnValue) {
		super.onStatusChanged(observable, taskId, taskType, statusType,
				returnValue);
		// The base class sees every status first. Only task type 8 from a LabelHandler is handled
		// here.
		if (observable instanceof LabelHandler && taskType == 8) {
			if (statusType == 2) {
				ListSeaMonsterModel listSeaMonsterModel = (ListSeaMonsterModel) returnValue;
				// A full page means more pages may exist. With pageSize 20, a page of 20 sets
				// hasMore to true and a page of 13 sets it to false. When the total is an exact
				// multiple of 20, one extra request returns an empty page.
				hasMore = listSeaMonsterModel.size()>=pageSize;
				if (isRefreshing){
					adapter.setLabels(listSeaMonsterModel);
				} else if (isLoadingMore){
					adapter.addLabels(listSeaMonsterModel);
				}
				finishLoading(null);
				// The page index advances only after a successful page. A failed request leaves it
				// unchanged, so the next requestPage asks for the same page again.
				pageIndex++;
			} else if (statusType == 3) {
				// com.renrelor.error.NetworkException failures pass their message to finishLoading. Other failures
				// finish loading without a message.
				if (null != returnValue && returnValue instanceof com.renrelor.error.NetworkException) {
					finishLoading(returnValue.toString());
				} else {
					finishLoading(null);
				}
			}
		}
	}

	@Override
	public final void onLabelClick(VideoLabel label) {
		if (null != label) {
			// The label is marked with setIsfinish(1) before it is put in the bundle, so
			// LabelActivity receives the label with that value set.
			label.setIsfinish(1);
			Intent intent = new Intent(baseActivity, LabelActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("label", label);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	@Override
	public final void onRefresh() {
		// Resetting to 0 makes requestPage treat this as a refresh, so the results replace the
		// list rather than being appended.
		pageIndex = 0;
		requestPage();
	}

	@Override
	public final void onLoadMore() {
		// Without more pages, no request is sent; the footer shows no-more-data and the list's
		// hide is called directly.
		if (hasMore) {
			requestPage();
			footerView.showLoading();
			return;
		}
		footerView.showMessageRes(R.string.no_more_data);
		listView.hide();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is taken in onCreate because onCreateView calls init on it right away.
		labelHandler = AppContext.getInstance().getAccountManager()
				.getLabelHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registers this fragment as the handler's observer. The adapter and footer are built here
		// because onViewCreated attaches both to the list.
		labelHandler.init(this);
		adapter = new ActivityHistoryAdapter(baseActivity);
		adapter.setListener(this);
		footerView = new FooterLoadDataView(baseActivity);
		return inflater.inflate(R.layout.fragment_activity_history_list, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		labelHandler.removeObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleView = (CommonTitleView) view.findViewById(R.id.common_title_view);
		listView = (CustomListView) view
				.findViewById(R.id.fragment_acthistory_list_listview);
		loadDataView = (LoadDataView) view.findViewById(R.id.load_data_view);
		titleView.setClickListener(this);
		titleView.setTitle(R.string.activity_history_title);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setListener(this);
		listView.setCacheColorHint(16777215);
		listView.setSelector(new ColorDrawable(16777215));
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		// The first request has pageIndex 0, so it runs as a refresh. The loading view stays up
		// until finishLoading calls hideAll.
		requestPage();
		loadDataView.showLoading();
	}

}
