/*
 * Hosts a FeedbackFragment in a FrameLayout built in code, and passes the launching intent's
 * extras to the fragment as its arguments.
 */
package cn.com.prinofen.mvclip.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.fragment.FeedbackFragment;

public class FeedBackActivity extends BaseActivity
{
	private FrameLayout contentLayout;

	@Override
	protected final void initViews()
	{
		contentLayout = new FrameLayout(this);
		// The id is set so the fragment transaction in initData can target this container.
		contentLayout.setId(R.id.content);
		setContentView(contentLayout);
	}

	@Override
	protected final void initData()
	{
		Bundle bundle = getIntent().getExtras();
		currentFragment = new FeedbackFragment();
		currentFragment.setArguments(bundle);
		// currentFragment is inherited from BaseActivity.
		getSupportFragmentManager().beginTransaction().add(R.id.content, currentFragment).commit();
	}

	@Override
	protected final void initEvents()
	{
		
	}

}
