/*
 * Shows a paged list of projects with a banner header fed by labels from the account's
 * LabelHandler. The fragment registers with that handler in onCreate and unregisters in onDestroy.
 * Label updates with status 0 and category 2 fill the banner, and the banner auto-scrolls only
 * while the fragment is visible. A refresh or a successful login that arrives while the fragment
 * is hidden sets pendingLoad. isAutoPreloadEnabled then turns that flag into a single load.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.BannerPagerAdapter;
import cn.com.prinofen.mvclip.adapter.ProjectListAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.control.view.CustomListView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.control.view.RecommendPagerView;
import cn.com.prinofen.mvclip.control.view.ScrollControlListView;
import cn.com.prinofen.mvclip.control.view.ScrollPlayController;
import cn.com.prinofen.mvclip.logic.LabelHandler;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;

public final class RecommendMenuFragment extends ProjectListFragment implements View.OnClickListener,
		BannerPagerAdapter.OnBannerClickListener{
	/**
	 * Source of banner labels; also observes this fragment.
	 */
	private LabelHandler dataRequest;
	private ProjectListAdapter projectAdapter;
	private ScrollControlListView listView;
	/**
	 * Created in onCreate, before any view exists, so the same header survives when the view is
	 * recreated.
	 */
	private RecommendPagerView headerController;
	/**
	 * Set when a refresh is requested while the fragment is hidden; cleared once
	 * isAutoPreloadEnabled reports true.
	 */
	private boolean pendingLoad;
	private LoadDataView loadStateView;
	private ScrollPlayController loadMoreHelper;

	public final void onJoinClicked() {
		// Position 0 is the banner header, so this scrolls the list to its very top.
		listView.setSelection(0);
	}

	@Override
	public final int getRequestId(final byte priority) {
		// Ignores the priority and always requests underway activities from the label handler.
		return dataRequest.requestUnderwayActivities(this);
	}

    @Override
    public final void onListChanged(int startPosition, int endPosition) {
        super.onListChanged( startPosition, endPosition);
        // The banner shows only when both the project list and the banner have items; if either is
        // empty, it is GONE.
        if(projectAdapter != null && projectAdapter.getCount() > 0 && headerController.getItemCount() > 0) {
            headerController.setVisibility(View.VISIBLE);
        } else {
            headerController.setVisibility(View.GONE);
        }
    }

	@Override
	public final void onCreate(final Bundle savedState) {
		super.onCreate(savedState);
		dataRequest = AppContext.getInstance().getAccountManager().getLabelHandler();
		// This registration is undone in onDestroy.
		this.dataRequest.setStatus((byte)0, this);
		this.headerController = new RecommendPagerView(this.baseActivity);
		this.headerController.setPagerItemListener(this);
	}

	@Override
	public final void onStatusChanged(
		final ObserverRegistry response, 
		final int id, 
		final byte status, 
		final byte category,
		final Object data) {
		super.onStatusChanged(response, id, status, category, data);
		if(
			response instanceof LabelHandler && 
			status == 0 &&
			category == 2) {
            ListSeaMonsterModel labels = (ListSeaMonsterModel)data;
			// An empty label list leaves the banner unchanged.
			if(labels.size() > 0) {
				this.headerController.setLabels(labels);
				// While the fragment is hidden, onUserVisibleChanged starts scrolling later.
				if(this.isVisibleToUser()) {
					this.headerController.startAutoScroll();
				}
			}
		}
	}

	@Override
	protected final void onUserVisibleChanged(final boolean visible) {
		super.onUserVisibleChanged(visible);
		// Stops the banner timer while hidden so it does not scroll off screen.
		if(visible) {
			this.headerController.startAutoScroll();
		} else {
			this.headerController.stopAutoScroll();
		}
	}

	@Override
	protected final void onLoginResult(final boolean success) {
		super.onLoginResult(success);
		// A failed login neither refreshes nor marks a load as pending.
		if(success) {
			if(this.isVisibleToUser()) {
				this.showRefreshing();
			} else {
				this.pendingLoad = true;
			}
		}
	}

	@Override
	public final void onViewCreated(
		final View view, 
		final Bundle savedState) {
		// The header is added before the adapter is handed to the scroll controller and before
		// super.onViewCreated, so it is in place before any adapter is attached.
		this.listView = (CustomListView)view.findViewById(R.id.list_video);
		this.listView.addHeaderView(this.headerController.getView());
		this.loadMoreHelper = new ScrollPlayController(this.baseActivity, this.listView);
		this.loadMoreHelper.setAdapter(this.projectAdapter);
		this.loadStateView = (LoadDataView)view.findViewById(R.id.load_data_view);
		super.onViewCreated(view, savedState);
	}

	// Loads only when a load is pending or no data is loaded yet, and the load state is 1.
	@Override
	final boolean isAutoPreloadEnabled() {
		boolean result = false;
		if((this.pendingLoad || !isDataLoaded()) && getLoadState() == 1) {
			result = true;
			// Clearing the flag here makes one pending request produce exactly one load.
			this.pendingLoad = false;
		}
		return result;
	}

	@Override
	protected final void refreshData() {
		if(this.isVisibleToUser()) {
			this.showRefreshing();
		} else {
			this.pendingLoad = true;
		}
	}

	@Override
	public final void onClick(final View view) {
	}

	@Override
	public final View onCreateView(
		final LayoutInflater inflater, 
		final ViewGroup container, 
		final Bundle savedState) {
		// The adapter is created once and reused, so loaded rows survive when the view is
		// recreated.
		if(this.projectAdapter == null) {
			this.projectAdapter = new ProjectListAdapter(this.baseActivity);
		}
		this.bindAdapter(this.projectAdapter);
		// Hidden until onListChanged finds data in both the list and the banner.
		this.headerController.setVisibility(View.GONE);
		return inflater.inflate(R.layout.new_recommend_menu_fragment, null);
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		this.dataRequest.unregister(this);
	}

    @Override
    public final void onBannerClick(VideoLabel label) {
        if(label != null) {
            onLabelClick(label);
        }
    }

	/**
	 * Initial and refresh requests both start at page 0; only load-more uses the current page
	 * index.
	 */
	@Override
	public final int startInitialRequest() {
		return this.protocolService.requestList(0, getPageSize(), this);
	}

	@Override
	public final int startRefreshRequest() {
		return this.protocolService.requestList(0, getPageSize(), this);
	}

	@Override
	public final int startLoadMoreRequest() {
		return this.protocolService.requestList(this.getPageIndex(), getPageSize(), this);
	}

	@Override
	public final ScrollPlayController createListView() {
		// Returns fields set in onViewCreated, so both are null until the view exists.
		return this.loadMoreHelper;
	}

	@Override
	public final LoadDataView createLoadDataView() {
		return this.loadStateView;
	}
}
