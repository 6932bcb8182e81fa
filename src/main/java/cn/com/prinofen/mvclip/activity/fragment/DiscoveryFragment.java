/*
 * Shows two switchable lists inside a ScrollSwitchViewGroup: page 0 holds the
 * RecommendMenuFragment tagged "hot" and page 1 the NewestFragment tagged "newest". isHotTab
 * records the selected page. Tab header clicks call switchTab and onViewCreated picks the starting
 * page; both change colours, underline flags and child visibility only when switchTo reports
 * success. Visibility from the parent is forwarded only to the selected child, the selection is
 * saved under "tag_falg", and the search entry opens SearchActivity.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.SearchActivity;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.view.CustomRadioButton;
import cn.com.prinofen.mvclip.control.view.ScrollSwitchViewGroup;

/***
 * 视频广场类
 * 
 */
public final class DiscoveryFragment extends BaseFragment implements
        View.OnClickListener, CustomRadioButton.OnCheckedChangeListener {
    /**
     * Holds both child lists as pages 0 and 1; the boolean returned by its switchTo gates every
     * header update.
     */
    private ScrollSwitchViewGroup tabGroup;
    private View newestFlag;
    private View hotFlag;
    private View newestLayout;
    private View hotLayout;
    private TextView newestText;
    private TextView hotText;
    private View searchView;

    private NewestFragment newestFragment;
    private RecommendMenuFragment hotFragment;

    /**
     * True while page 0 is selected; starts false and is set in onViewCreated.
     */
    boolean isHotTab = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_discovery, null);

        return contentView;
    }

    /**
     * Does nothing when the requested tab is already selected or when tabGroup.switchTo returns
     * false. isHotTab changes only after a successful switch, so a refused switch keeps the old
     * header and child visibility.
     */
    private void switchTab(boolean isHot) {
        if (isHotTab != isHot) {
            if (isHot) {
                if (tabGroup.switchTo(0)) {
                    hotText.setTextColor(Color.WHITE);
                    hotFlag.setVisibility(View.VISIBLE);
                    newestText.setTextColor(Color.GRAY);
                    newestFlag.setVisibility(View.INVISIBLE);
                    newestFragment.setUserVisible(false);
                    hotFragment.setUserVisible(true);
                    isHotTab = isHot;
                }
            } else {
                if (tabGroup.switchTo(1)) {
                    hotText.setTextColor(Color.GRAY);
                    hotFlag.setVisibility(View.INVISIBLE);
                    newestText.setTextColor(Color.WHITE);
                    newestFlag.setVisibility(View.VISIBLE);
                    hotFragment.setUserVisible(false);
                    newestFragment.setUserVisible(true);
                    isHotTab = isHot;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hotText = (TextView) view.findViewById(R.id.distory_hot_tv);
        newestText = (TextView) view.findViewById(R.id.distory_newest_tv);
        hotLayout = view.findViewById(R.id.distory_hot_layout);
        newestLayout = view.findViewById(R.id.distory_newest_layout);
        hotFlag = view.findViewById(R.id.distory_hot_flag);
        newestFlag = view.findViewById(R.id.distory_newest_flag);
        tabGroup = (ScrollSwitchViewGroup) view
                .findViewById(R.id.discovery_content);
        searchView = view.findViewById(R.id.discovery_search);

        hotLayout.setOnClickListener(this);
        newestLayout.setOnClickListener(this);
        searchView.setOnClickListener(this);

        // Children are looked up by tag first, so a recreated view reuses the ones the child
        // FragmentManager restored; both are created and added only when "hot" is missing.
        hotFragment = (RecommendMenuFragment) getChildFragmentManager()
                .findFragmentByTag("hot");
        newestFragment = (NewestFragment) getChildFragmentManager()
                .findFragmentByTag("newest");

        if (hotFragment == null) {
            hotFragment = new RecommendMenuFragment();
            newestFragment = new NewestFragment();
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.discovery_content, hotFragment, "hot")
                    .add(R.id.discovery_content, newestFragment, "newest")
                    .commit();
        }
        // Both children start hidden so that only the selected one is made visible below.
        hotFragment.setUserVisible(false);
        newestFragment.setUserVisible(false);
        // A fresh start opens the hot tab; after recreation the saved selection is used,
        // defaulting to newest if the key is absent.
        boolean currentTab = true;
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getBoolean("tag_falg", false);
        }
        if (currentTab) {
            if (tabGroup.switchTo(0)) {
                hotText.setTextColor(Color.WHITE);
                hotFlag.setVisibility(View.VISIBLE);
                newestText.setTextColor(Color.GRAY);
                newestFlag.setVisibility(View.INVISIBLE);
                newestFragment.setUserVisible(false);
                hotFragment.setUserVisible(true);
                isHotTab = currentTab;
            }
        } else {
            if (tabGroup.switchTo(1)) {
                hotText.setTextColor(Color.GRAY);
                hotFlag.setVisibility(View.INVISIBLE);
                newestText.setTextColor(Color.WHITE);
                newestFlag.setVisibility(View.VISIBLE);
                hotFragment.setUserVisible(false);
                newestFragment.setUserVisible(true);
                isHotTab = currentTab;
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onUserVisibleChanged(boolean attach) {
        super.onUserVisibleChanged(attach);

        // Hiding the parent hides both children; showing it shows only the selected one. Example:
        // attach true with isHotTab false shows just the newest list.
        hotFragment.setUserVisible(attach && isHotTab);
        newestFragment.setUserVisible(attach && !isHotTab);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that onViewCreated restores the same tab after recreation.
        outState.putBoolean("tag_falg", isHotTab);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called when the current tab is selected again; the selected child gets onJoinClicked and
     * then refreshData.
     */
    public void onTabReselected() {
        if (isHotTab) {
            hotFragment.onJoinClicked();
            hotFragment.refreshData();
        } else {
            newestFragment.onJoinClicked();
            newestFragment.refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        if (searchView == v) {
            AppContext.getInstance()
                    .getAccountManager().getActionManager();
            Log.d("UserTarckLogic--" + "addTrack", "fid:5001  tid:500100032  value:1  type:1");
            // 点击搜索
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        } else if (v == hotLayout) {
            switchTab(true);
        } else if (v == newestLayout) {
            switchTab(false);
        }
    }

    @Override
    public void onCheckedChanged(CustomRadioButton buttonView, boolean isChecked) {

    }
}
