/*
 * Hosts one UnderwayActivityFragment, tagged "UnderwayActivityFragment", in a plain FrameLayout
 * whose id is R.id.content. onCreate first searches the fragment manager for a fragment with that
 * tag. It adds a new one, with the intent's extras as arguments, only on a fresh start or when
 * none was found.
 */
package cn.com.prinofen.mvclip.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.fragment.UnderwayActivityFragment;

import java.util.Iterator;
import java.util.List;

/**
 * <p>标签界面
 */
public class LabelActivity extends BaseActivity{
	/** 内容 */
	private FrameLayout container;
	@Override
	protected final void initViews() {
		container = new FrameLayout(this);
		container.setId(R.id.content);
		setContentView(container);
		
	}

	@Override
	protected final void initData() {}

	@Override
	protected final void initEvents() {}
	
	/**
	 * 复用已存在的UnderwayActivityFragment，没有则新建并添加
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnderwayActivityFragment mUnderwayActivityFragment = null;
		List<Fragment> f = getSupportFragmentManager().getFragments();
		if(f != null && f.size() > 0){
			Iterator<Fragment> ft = f.iterator();
			while(ft.hasNext()){
				Fragment fragment = ft.next();
				// After the activity is recreated, the manager already holds the restored
				// fragment; reusing it avoids adding a second copy into the same container.
				if(fragment.getTag().equals("UnderwayActivityFragment")) {
					mUnderwayActivityFragment = (UnderwayActivityFragment) fragment;
					break;
				}
			}
		}
		if (savedInstanceState == null || mUnderwayActivityFragment == null) {
			Bundle d = getIntent().getExtras();
			mUnderwayActivityFragment = new UnderwayActivityFragment();
			mUnderwayActivityFragment.setArguments(d);
			getSupportFragmentManager().beginTransaction().add(R.id.content, mUnderwayActivityFragment, "UnderwayActivityFragment").commit();
		}
		currentFragment = mUnderwayActivityFragment;
	}
}
