/*
 * Hosts one VideoDetailFragment in a FrameLayout built in code and given the id R.id.content, so
 * the fragment transaction has a container to add into. onCreate first scans the support fragment
 * manager for a fragment tagged "VideoDetailFragment", so a restored instance is reused instead of
 * stacking a second copy. Whichever fragment results is stored in currentFragment.
 */
package cn.com.prinofen.mvclip.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.fragment.VideoDetailFragment;

import java.util.List;

public class VideoDetailActivity extends BaseActivity {

    private FrameLayout contentLayout;

    @Override
    protected final void initViews() {
        contentLayout = new FrameLayout(VideoDetailActivity.this);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoDetailFragment fragment = null;
        List<Fragment> fragments = getSupportFragmentManager()
                .getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment_tmp : fragments) {
                if (fragment_tmp.getTag().equals("VideoDetailFragment")) {
                    fragment = (VideoDetailFragment) fragment_tmp;
                    break;
                }
            }
        }

        // A new fragment is built from the intent extras when there is no saved state or no tagged
        // fragment was found; the tag set on add is what the scan above matches.
        if (savedInstanceState == null || fragment == null) {
            Bundle bundle = getIntent().getExtras();
            fragment = new VideoDetailFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, fragment, "VideoDetailFragment")
                    .commit();
        }
        currentFragment = fragment;
    }
}
