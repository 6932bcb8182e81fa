/*
 * Hosts a single ProjectDetailFragment in a FrameLayout built in code, giving the fragment the
 * intent extras as its arguments. onCreate reuses a fragment the system restored under the tag
 * "ProjectDetailFragment" instead of adding a second one, and records the hosted fragment in
 * currentFragment.
 */
package cn.com.prinofen.mvclip.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.fragment.ProjectDetailFragment;

import java.util.List;

public class ProjectDetailActivity extends BaseActivity{
	
	private FrameLayout contentLayout;

	
	@Override
	protected void initViews() {
		contentLayout = new FrameLayout(this);
		// The id lets the fragment transaction target this container and lets the restored
		// fragment be attached to it again.
		contentLayout.setId(R.id.content);
		setContentView(contentLayout);
	}

	@Override
	protected void initData() {}

	@Override
	protected void initEvents() {}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looks for a fragment the system restored with the "ProjectDetailFragment" tag.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		ProjectDetailFragment fragment = null;		
		if (fragmentList != null && fragmentList.size() > 0) {
			for (Fragment f : fragmentList) {
				if (f.getTag().equals("ProjectDetailFragment")) {
					fragment = (ProjectDetailFragment) f;
					break;
				}
			}
		}
			
		// 已经恢复过就不用再次恢复了
		if(savedInstanceState == null || fragment == null){
			fragment = new ProjectDetailFragment();
			Bundle bundle  = getIntent().getExtras();
			fragment.setArguments(bundle);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.content, fragment, "ProjectDetailFragment");
			transaction.commit();
			
		}
		
		// currentFragment ends up as either the restored fragment or the newly added one.
		currentFragment = fragment;
	}
}
