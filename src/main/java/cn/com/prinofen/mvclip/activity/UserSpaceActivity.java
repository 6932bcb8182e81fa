/*
 * Hosts one UserSpaceFragment, tagged "UserSpaceFragment", in a frame created in code. After a
 * restore it finds the existing fragment by tag; otherwise it adds a new one with the intent
 * extras as arguments.
 */
package cn.com.prinofen.mvclip.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.fragment.UserSpaceFragment;

import java.util.List;

public class UserSpaceActivity extends BaseActivity {

    /**
     * Frame given id R.id.content as the fragment container.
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
        
    }

    @Override
    protected final void initEvents() {
        
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // After a restore, the fragment manager already holds the fragments that were re-created,
        // so the tagged one is searched for first.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        UserSpaceFragment spaceFragment = null;
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment.getTag().equals("UserSpaceFragment")) {
                    spaceFragment = (UserSpaceFragment) fragment;
                    break;
                }
            }
        }
        // A new fragment is added on a fresh start (bundle is null) or when no tagged fragment was
        // found, so a restored one is not added twice.
        if (bundle == null || spaceFragment == null) {
            Bundle bundles = getIntent().getExtras();
            spaceFragment = new UserSpaceFragment();
            spaceFragment.setArguments(bundles);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, spaceFragment, "UserSpaceFragment").commit();
        }
        // Either the restored or the newly added fragment becomes currentFragment.
        currentFragment = spaceFragment;
    }
}
