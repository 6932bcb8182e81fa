/*
 * Shows a user space list with two tabs that share one ProjectTabAdapter. Tab 0 holds projects
 * fetched with requestUserProjects for userId, and tab 1 holds projects fetched with
 * requestConcernProjects. Two ScrollTitleView bars report taps to onTabSelected, which swaps the
 * adapter's tab, keeps both bars in step and decides whether to reload. startRefreshRequest and
 * startLoadMoreRequest store the request ids they get. checkResponse matches each response against
 * those ids to update that tab's page counter and its loading, loaded and dirty flags. Manager
 * callbacks in onStatusChanged set dirty flags, and isAutoPreloadEnabled consumes them once the
 * matching tab is current.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.MessageActivity;
import cn.com.prinofen.mvclip.activity.MoreActivity;
import cn.com.prinofen.mvclip.adapter.ProjectListAdapter;
import cn.com.prinofen.mvclip.adapter.ProjectTabAdapter;
import cn.com.prinofen.mvclip.control.view.PublishVideoList;
import cn.com.prinofen.mvclip.control.view.PullToZoomListView;
import cn.com.prinofen.mvclip.control.view.ScrollTitleView;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.logic.LocalVideoManager;
import cn.com.prinofen.mvclip.logic.MessageNotifyManager;
import cn.com.prinofen.mvclip.logic.ProjectManager;
import cn.com.prinofen.mvclip.logic.UserManager;
import cn.com.prinofen.mvclip.protocol.models.MessageNotify;
import cn.com.prinofen.mvclip.protocol.models.Project;
import cn.com.prinofen.mvclip.util.CommonUtil;

import java.util.List;

public final class HomeFragment extends UserSpaceFragment implements
        Handler.Callback, ScrollTitleView.TitleTabListener {
    /**
     * Set by startRefreshRequest when a first-page request goes out, and while it is true further
     * refresh requests return 0. It is cleared when the current tab's first-page response arrives,
     * on a tab switch, or on failure for the current tab.
     */
    boolean needsReload;
    /**
     * Each of these is true from the moment its request is sent until checkResponse sees that
     * request id. The "More" pair covers load-more pages, and the other pair covers first pages.
     */
    boolean concernLoading;
    boolean projectLoading;
    boolean concernMoreLoading;
    boolean projectMoreLoading;
    /**
     * Set to true on the first successful first-page response for that tab, and reset to false
     * only in onCreateView.
     */
    boolean projectLoaded;
    boolean concernLoaded;

    /**
     * Holds the scroll position of the tab last left, and is swapped on every switch. Example:
     * leaving tab 0 at item 12 while the stored value is 0 jumps tab 1 to item 0, then after 200
     * ms stores 12, which is restored when tab 0 is selected again.
     */
    int savedScrollPosition;
    int savedScrollOffset;
    private int currentTab = 0;
    /**
     * A dirty flag marks a tab whose list should reload: after an outside change, or after a
     * failed first load that never succeeded. isAutoPreloadEnabled consumes it only while that tab
     * is current.
     */
    private boolean concernDirty;
    private boolean projectDirty;
    /**
     * Ids returned by protocolService. checkResponse compares each incoming request id with these
     * four to find which tab, and which kind of request, it belongs to.
     */
    private int projectFirstRequestId;
    private int concernFirstRequestId;
    private int projectMoreRequestId;
    private int concernMoreRequestId;
    /**
     * The next page index to request. It becomes 1 after a first page succeeds, goes up by one for
     * each successful load-more, and goes back to 0 when a first page fails.
     */
    private int concernPage;
    private int projectPage;
    /**
     * Set when a login succeeds while the fragment is hidden, so that the next
     * isAutoPreloadEnabled call returns true once.
     */
    private boolean loginRefresh;
    private ProjectTabAdapter tabAdapter;
    private MessageNotifyManager messageNotifyManager;
    /**
     * projectTabView serves as the zoom header, and concernTabView's view sits in the list header.
     * Both are kept on the same selected tab.
     */
    private ScrollTitleView projectTabView;
    private ScrollTitleView concernTabView;
    private PublishVideoList publishList;
    /**
     * Created in onCreate with this fragment as its callback. Because handleMessage returns false,
     * messages are not consumed here.
     */
    private Handler messageHandler;

    @Override
    protected PullToZoomListView.ZoomHeaderListener createZoomHeader() {
        projectTabView.setExpanded(false);
        return projectTabView;
    }

    @Override
    protected View resetLoadState() {
        return projectTabView.getView();
    }

    @Override
    protected int getUserNameViewId() {
        // Matches the id that attachUserInfoHeader assigns to concernTabView's bar view.
        return android.R.id.addToDictionary;
    }

    @Override
    protected void loadData() {
        // Tab 0 is shown either way, but only a logged-in user goes on to the base class load.
        if (listenerHub.isLoggedIn()) {
            tabAdapter.showTab(0);
            super.loadData();
        } else {
            tabAdapter.showTab(0);
        }
    }

    @Override
    protected ProjectListAdapter createMenuAdapter() {
        tabAdapter = new ProjectTabAdapter(baseActivity);
        return tabAdapter;
    }

    @Override
    public void onMessageClicked() {
        trackEvent(500100013);
        // When logged in, MessageActivity opens at once. Otherwise the same launch is handed to
        // runWhenAttached as a deferred action.
        if (listenerHub.isLoggedIn()) {
            Intent intent = new Intent(baseActivity, MessageActivity.class);
            startActivity(intent);
        } else {
            runWhenAttached(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(baseActivity,
                            MessageActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onMoreClicked() {
        Intent intent = new Intent(baseActivity, MoreActivity.class);
        startActivity(intent);
    }

    @Override
    public int getRequestId(byte method) {
        // A logged-out user always gets request id 0, whatever the method.
        return listenerHub.isLoggedIn() ? super.getRequestId(method) : 0;
    }

    @Override
    public void onTabSelected(int tabIndex) {
        // Selecting the tab that is already current does nothing.
        if (tabIndex != currentTab) {
            resetPaging();
            // 记录当前浏览位置
            final int firstVisible = listView.getFirstVisiblePosition();
            View firstView = listView.getChildAt(0);
            final int savedTop = firstView == null ? 0 : firstView.getTop();

            // 标签切换
            currentTab = tabIndex;
            tabAdapter.showTab(currentTab);
            projectTabView.selectTab(currentTab);
            concernTabView.selectTab(currentTab);
            if (currentTab == 0) {
                trackEvent(500100008);
                publishList.setVisibility(View.VISIBLE);
                // 判断是否需要加载百日约定列表
                if (projectLoading) {
                    // Clearing needsReload here lets a following startRefreshRequest go through
                    // instead of returning 0.
                    if (needsReload) {
                        needsReload = false;
                        listView.show();
                    }
                    if (projectLoaded) {
                        listView.setSelection(0);
                        super.showRefreshing();
                    } else {
                        onRefresh();
                    }
                } else {
                    // No request is in flight. Cached and clean data is just shown, cached but
                    // dirty data is refreshed, and a list never loaded is fetched only for a
                    // logged-in user.
                    needsReload = false;
                    listView.show();
                    // 判断是否需要加载百日约定列表
                    if (projectLoaded) {
                        if (projectDirty) {
                            listView.setSelection(0);
                            super.showRefreshing();
                        }
                    } else {
                        // 判断用户是否已经登录
                        if (listenerHub.isLoggedIn()) {
                            onRefresh();
                        }
                    }
                }
                // The adapter already switched data sets in showTab, so the list must be told to
                // redraw.
                adapter.notifyDataSetChanged();
            } else {
                trackEvent(500100005);
                // publishList appears only on tab 0.
                publishList.setVisibility(View.GONE);
                // 判断是否需要加载关注列表
                if (concernLoading) {
                    if (needsReload) {
                        needsReload = false;
                        listView.show();
                    }
                    if (concernLoaded) {
                        listView.setSelection(0);
                        super.showRefreshing();
                    } else {
                        onRefresh();
                    }
                } else {
                    needsReload = false;
                    listView.show();
                    // 判断是否需要加载关注列表
                    if (concernLoaded) {
                        if (concernDirty) {
                            listView.setSelection(0);
                            super.showRefreshing();
                        }
                    } else {
                        // 判断用户是否是登录状态
                        if (listenerHub.isLoggedIn()) {
                            onRefresh();
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // Jumps straight to the position stored for the tab being entered, and the delayed
            // runnable below then refines it with the pixel offset.
            listView.setSelection(savedScrollPosition);

            // 滚动到先前浏览位置
            getHandler().postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    if (savedScrollPosition != 0) {
                        listView.smoothScrollToPositionFromTop(
                                savedScrollPosition, savedScrollOffset);
                    }
                    savedScrollPosition = firstVisible;
                    savedScrollOffset = savedTop;
                }
            }, 200); // 回滚延时
        }
    }

    @Override
    public void onListChanged(int type, int count) {
        if (!listenerHub.isLoggedIn()) {
            // 提醒登录
            String errorMessage = getResources().getString(
                    R.string.login_dialog_title);
            footerView.showEmpty(R.drawable.user_no_video,
                    Html.fromHtml(errorMessage));
        } else if (type == 0) {
            // Project load-more and concern first-page loading show loading whatever the current
            // tab, while project first-page loading counts only on tab 0.
            if ((currentTab == 0 && projectLoading) || projectMoreLoading
                    || concernLoading) {
                footerView.showLoading();
            } else if (getLoadState() == 1) {
                if (CommonUtil.getNetworkType(baseActivity) == -1) {
                    String errorMessage = getResources().getString(
                            R.string.error_no_net);
                    footerView.showEmpty(R.drawable.search_no_data,
                            Html.fromHtml(errorMessage));
                } else if (currentTab == 0) {
                    if (projectLoaded) {
                        String errorMessage = getResources().getString(
                                R.string.my_video_no_project_data);
                        footerView.showEmpty(R.drawable.my_video_empty,
                                Html.fromHtml(errorMessage));
                    } else {
                        footerView.showLoading();
                    }
                } else if (currentTab == 1) {
                    if (concernLoaded) {
                        String errorMessage = getResources().getString(
                                R.string.my_concern_no_project_data);
                        footerView.showEmpty(R.drawable.my_concern_empty,
                                Html.fromHtml(errorMessage));
                    } else {
                        footerView.showLoading();
                    }
                }
            }
        }
    }

    @Override
    public void onStatusChanged(ObserverRegistry observer, int key,
            byte method, byte result, Object data) {
        // The base class handles the callback first, then this method reacts by the type of the
        // reporting manager, acting only when result is 2.
        super.onStatusChanged(observer, key, method, result, data);
        if (observer instanceof UserManager) {
            // UserManager methods 4 and 6 only mark the concern tab dirty, so it reloads the next
            // time it is current.
            if (method == 4
                    || method == 6) {
                if (result == 2) {
                    concernDirty = true;
                }
            }
        } else if (observer instanceof ProjectManager) {
            if (method == 2) {
                if (result == 2) {
                    // If the user is looking at tab 0, it refreshes after 200 ms; otherwise tab 0
                    // is marked dirty for later.
                    if (isVisibleToUser() && currentTab == 0) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showRefreshing();
                            }
                        }, 200);
                    } else {
                        projectDirty = true;
                    }
                }
            } else if (method == 0) {
                if (result == 2) {
                    // For method 0 the data is cast to a Project and put at the top of the adapter
                    // without a reload.
                    Project newProject = (Project) data;
                    tabAdapter.addProjectAtTop(newProject);
                }
            }
        } else if (observer instanceof MessageNotifyManager) {
            if (method == 0) {
                if (result == 2) {
                    MessageNotify messageNotify = (MessageNotify) data;
                    // Only result code 200 updates the badge: a count above zero sets it on both
                    // bars, and zero or less hides it on both.
                    if (messageNotify.getResultCode() == 200) {
                        if (messageNotify.getCount() > 0) {
                            // 设置消息数
                            projectTabView.setNewMessageCount(messageNotify
                                    .getCount());
                            concernTabView.setNewMessageCount(messageNotify
                                    .getCount());
                        } else {
                            concernTabView.hideNewMessageTip();
                            projectTabView.hideNewMessageTip();
                        }
                    }
                }
            }
        } else if (observer instanceof LocalVideoManager) {
            if (method == 6) {
                if (result == 2) {
                    // LocalVideoManager method 6 brings the user back to tab 0. Both bars are
                    // moved directly, since onTabSelected is skipped when tab 0 is already
                    // current.
                    projectTabView.selectTab(0);
                    concernTabView.selectTab(0);
                    if (currentTab == 0) {
                        listView.setSelection(0);
                    } else {
                        // Clearing the stored position first makes onTabSelected land at the top
                        // instead of at tab 0's remembered spot.
                        savedScrollPosition = 0;
                        onTabSelected(0);
                    }
                }
            }
        }
    }

    @Override
    protected void attachUserInfoHeader(PullToZoomListView zoomListView) {
        LinearLayout headerLayout = new LinearLayout(baseActivity);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        headerLayout.addView(userInfoHeader.getView());

        View tabBar = concernTabView.getView();
        // This id is what getUserNameViewId returns.
        tabBar.setId(android.R.id.addToDictionary);
        headerLayout.addView(tabBar, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        zoomListView.setHeaderContainer(headerLayout);
        zoomListView.addHeaderView(publishList);
    }

    @Override
    public boolean checkResponse(boolean result, int requestId, Object data) {
        if (result) {
            if (requestId == projectFirstRequestId) {
                // Page 0 was just fetched, so the next load-more asks for page 1. Example:
                // projectPage goes 1, then 2 after the first extra page.
                projectPage = 1;
                projectLoading = false;
                projectDirty = false;
                projectLoaded = true;

                List<Project> projects = (List<Project>) data;
                // Replaces this tab's list in the adapter, whereas the load-more branch appends to
                // it.
                tabAdapter.setFavoriteProjects(projects);
                if (currentTab == 0) {
                    needsReload = false;
                } else {
                    return false; // 不需要重绘列表
                }
            } else if (requestId == projectMoreRequestId) {
                projectPage++;
                projectMoreLoading = false;

                List<Project> projects = (List<Project>) data;
                tabAdapter.appendFavoriteProjects(projects);
            } else if (requestId == concernFirstRequestId) {
                concernPage = 1;
                concernLoading = false;
                concernDirty = false;
                concernLoaded = true;

                List<Project> projects = (List<Project>) data;
                tabAdapter.setOwnedProjects(projects);
                if (currentTab == 1) {
                    needsReload = false;
                } else {
                    return false; // 不需要重绘列表
                }
            } else if (requestId == concernMoreRequestId) {
                concernPage++;
                concernMoreLoading = false;

                List<Project> projects = (List<Project>) data;
                tabAdapter.appendOwnedProjects(projects);
            }
        } else { // 读取列表失败
            if (requestId == projectFirstRequestId) {
                projectPage = 0;
                projectLoading = false;
                // A failure after an earlier success keeps the old list clean. Only a list that
                // never loaded is marked dirty, so a later auto preload retries it.
                if (!projectLoaded) {
                    projectDirty = true;
                }
                if (currentTab == 0) {
                    needsReload = false;
                } else {
                    return false; // 不需要重绘列表
                }
            } else if (requestId == projectMoreRequestId) {
                projectMoreLoading = false;
            } else if (requestId == concernFirstRequestId) {
                concernPage = 0;
                concernLoading = false;
                if (!concernLoaded) {
                    concernDirty = true;
                }
                if (currentTab == 1) {
                    needsReload = false;
                } else {
                    return false;
                }
            } else if (requestId == concernMoreRequestId) {
                concernMoreLoading = false;
            }
        }
        return true;
    }

    @Override
    protected void onLoginResult(boolean success) {
        if (success) {
            user = null;
            loginRefresh = false;
            concernDirty = false;
            projectDirty = false;
            if (isVisibleToUser()) {
                listView.setSelection(0);
                super.showRefreshing();
            } else {
                loginRefresh = true;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void refreshData() {
        user = null;
        userId = null;
        userPortrait = null;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.detach(this);
        ft.attach(this);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageHandler = new Handler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Both bars start on tab 0 and send their tab taps to onTabSelected. Only concernTabView
        // hides its action buttons.
        projectTabView = new ScrollTitleView(baseActivity);
        projectTabView.selectTab(0);

        concernTabView = new ScrollTitleView(baseActivity);
        concernTabView.hideActionButtons();
        concernTabView.selectTab(0);

        projectTabView.setListener(this);
        concernTabView.setListener(this);

        // When the view is rebuilt, the previous PublishVideoList is released before a new one
        // replaces it.
        if (publishList != null) {
            publishList.release();
        }
        publishList = new PublishVideoList(baseActivity);

        // Registers this fragment with the sources whose callbacks onStatusChanged handles.
        messageNotifyManager = AppContext.getInstance().getAccountManager()
                .getMessageNotifyManager();
        messageNotifyManager.addObserver(this);
        listenerHub.addObserver(this);
        protocolService.addObserver(this);
        userService.addObserver(this);
        videoManager.addObserver(this);

        AppContext.getInstance().getAccountManager().getLocalVideoManager()
                .addObserver(this);
        // A freshly created view starts on tab 0 with neither list loaded, so both load again when
        // shown.
        currentTab = 0;
        concernLoaded = false;
        projectLoaded = false;

        // The tab bars and publishList used by createZoomHeader and attachUserInfoHeader are
        // assigned before the base class builds its view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Releases the PublishVideoList and drops three of the observer registrations made in
        // onCreateView.
        publishList.release();

        listenerHub.removeObserver(this);
        messageNotifyManager.removeObserver(this);
        AppContext.getInstance().getAccountManager().getLocalVideoManager()
                .removeObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tap on the user info header only calls runWhenAttached(null) when logged out, and does
        // nothing when logged in.
        userInfoHeader.setHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!listenerHub.isLoggedIn()) {
                    runWhenAttached(null);
                    return;
                }
            }
        });
    }

    @Override
    boolean isAutoPreloadEnabled() {
        if (loginRefresh) {
            loginRefresh = false;
            return true;
        }
        if (concernDirty) {
            if (currentTab == 1) {
                if (!concernLoading) {
                    concernDirty = false;
                    return true;
                }
            }
        }
        if (projectDirty) {
            if (currentTab == 0) {
                if (!projectLoading) {
                    projectDirty = false;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void showRefreshing() {
        // Scrolls to the top before the base class shows the refresh state.
        listView.setSelection(0);
        super.showRefreshing();
    }

    @Override
    public int startRefreshRequest() {
        int requestId = 0;

        if (listenerHub.isLoggedIn()) {
            if (!needsReload) {
                needsReload = true;
                if (currentTab == 0) {
                    // 读取百日约定列表
                    projectLoading = true;
                    projectFirstRequestId = protocolService.requestUserProjects(
                            userId, 0, getPageSize(), this);
                    requestId = projectFirstRequestId;
                } else {
                    // 读取最关注列表
                    concernLoading = true;
                    concernFirstRequestId = protocolService.requestConcernProjects(
                            0, getPageSize(), this);
                    requestId = concernFirstRequestId;
                }
            }
        } else if (isVisibleToUser()) {
            runWhenAttached(null);
        }

        return requestId;
    }

    @Override
    public int startLoadMoreRequest() {
        int requestId;
        if (currentTab == 0) { // 百日约定
            projectMoreLoading = true;
            projectMoreRequestId = protocolService.requestUserProjects(userId,
                    projectPage, getPageSize(), this);
            requestId = projectMoreRequestId;
        } else { // 最关注列表
            concernMoreLoading = true;
            concernMoreRequestId = protocolService.requestConcernProjects(
                    concernPage, getPageSize(), this);
            requestId = concernMoreRequestId;
        }
        return requestId;
    }
}
