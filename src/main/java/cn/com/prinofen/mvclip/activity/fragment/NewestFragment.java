/*
 * Lists the latest projects using protocolService.requestLatestProjects, while ProjectListFragment
 * drives initial, refresh and load-more loading through the three start methods. onViewCreated
 * builds the list view, its ScrollPlayController and the load state view before calling the base
 * class, which gets them back through createListView and createLoadDataView. A successful login or
 * refreshData refreshes at once if the fragment is visible, and otherwise sets pendingRefresh.
 * isAutoPreloadEnabled later consumes that flag when the load state is 1.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.ProjectListAdapter;
import cn.com.prinofen.mvclip.control.view.CustomListView;
import cn.com.prinofen.mvclip.control.view.FooterLoadDataView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.control.view.ScrollControlListView;
import cn.com.prinofen.mvclip.control.view.ScrollPlayController;

public final class NewestFragment extends ProjectListFragment implements
        View.OnClickListener {

    private LoadDataView loadStateView;
    private ScrollControlListView listView;
    private ProjectListAdapter projectAdapter;
    private FooterLoadDataView footerView;
    private ScrollPlayController listController;
    /**
     * Marks a refresh deferred while the fragment was hidden, and is cleared once
     * isAutoPreloadEnabled returns true.
     */
    boolean pendingRefresh;

    public void onJoinClicked() {
        listView.setSelection(0);
    }

    @Override
    protected void onLoginResult(boolean success) {
        super.onLoginResult(success);
        if (success) {
            if (isVisibleToUser()) {
                showRefreshing();
            } else {
                pendingRefresh = true;
            }
        }
    }

    @Override
    protected void refreshData() {
        if (isVisibleToUser()) {
            showRefreshing();
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The adapter is created once per fragment instance and reused when the view is recreated.
        if (projectAdapter == null) {
            projectAdapter = new ProjectListAdapter(baseActivity);
        }
        bindAdapter(projectAdapter);
        return inflater.inflate(R.layout.fragment_newest, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These fields are assigned before super.onViewCreated, so createListView and
        // createLoadDataView return set values by then.
        listView = (CustomListView) view.findViewById(R.id.list_video);
        listController = new ScrollPlayController(baseActivity, listView);
        listController.setAdapter(projectAdapter);
        footerView = listController.getFooterView();
        loadStateView = (LoadDataView) view.findViewById(R.id.load_data_view);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    boolean isAutoPreloadEnabled() {
        if (pendingRefresh || !isDataLoaded()) {
            if (getLoadState() == 1) {
                pendingRefresh = false;
                return true;
            }
        }
        return false;
    }

    /**
     * The initial load and a refresh both request page 0; only load-more asks for getPageIndex().
     */
    @Override
    public int startInitialRequest() {
        return protocolService.requestLatestProjects(0,
                getPageSize());
    }

    @Override
    public int startRefreshRequest() {
        return protocolService.requestLatestProjects(0,
                getPageSize());
    }

    @Override
    public int startLoadMoreRequest() {
        return protocolService.requestLatestProjects(getPageIndex(),
                getPageSize());
    }

    @Override
    public ScrollPlayController createListView() {
        return listController;
    }

    @Override
    public LoadDataView createLoadDataView() {
        return loadStateView;
    }
}
