/*
 * Hosts a single SearchFragment in a frame created in code, passing it the launching intent's
 * extras as arguments.
 */
package cn.com.prinofen.mvclip.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.fragment.SearchFragment;

public class SearchActivity extends BaseActivity {

    /**
     * Frame created in code and given id R.id.content so the fragment can be added to it and found
     * again.
     */
    private FrameLayout contentLayout;

    @Override
    protected final void initViews() {
        contentLayout = new FrameLayout(this);
        contentLayout.setId(R.id.content);
        setContentView(contentLayout);
    }

    @Override
    protected final void initData() {
        Bundle bundle = getIntent().getExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // If a SearchFragment is already in the container, such as after a restore, it is reused
        // rather than a second one being added.
        if (fragmentManager.findFragmentById(R.id.content) instanceof SearchFragment) {
            currentFragment = (SearchFragment) fragmentManager.findFragmentById(R.id.content);
            return;
        }
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();

        SearchFragment searchFragment = new SearchFragment();
        // The intent extras become the fragment's arguments; a null bundle simply gives it no
        // arguments.
        searchFragment.setArguments(bundle);
        currentFragment = searchFragment;
        transaction.add(R.id.content, searchFragment).commit();
    }

    @Override
    protected final void initEvents() {
    }
}
