/*
 * Hosts a single message-tabs fragment: initViews builds a FrameLayout with id R.id.content as the
 * whole content view, and initData hands the launching intent's extras to a new fragment and adds
 * it into that container.
 */
package cn.com.prinofen.mvclip.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.fragment.MessageTabsFragment;

/**
 *
 *         消息Activity
 */
public class MessageActivity extends BaseActivity {
    private FrameLayout contentLayout;

	@Override
	protected final void initViews() {
        contentLayout = new FrameLayout(this);
        contentLayout.setId(R.id.content);
        setContentView(contentLayout);
	}

	@Override
	protected final void initData() {
		Bundle extras = getIntent().getExtras();
		currentFragment = new MessageTabsFragment();
		// The extras object goes to the fragment as its arguments.
		currentFragment.setArguments(extras);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content, currentFragment).commit();
	}

	@Override
	protected final void initEvents() {
	}
}
