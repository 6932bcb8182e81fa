/*
 * Hosts one VideoPublishFragment in a full-size FrameLayout built in code with id R.id.content. A
 * saved-state flag "activity_restory" tells onCreate whether a fragment already sits in the
 * container: on restore it is looked up by container id, otherwise a new one is made from the
 * intent extras. Activity results and the back key are passed on to that fragment.
 */
package cn.com.prinofen.mvclip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.fragment.BaseFragment;
import cn.com.prinofen.mvclip.activity.fragment.VideoPublishFragment;

public class VideoPublishFragmentActivity extends BaseActivity {

    @Override
    protected final void initViews() {
    }

    @Override
    protected final void initData() {
    }

    @Override
    protected final void initEvents() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentLayout = new FrameLayout(VideoPublishFragmentActivity.this);
        contentLayout.setId(R.id.content);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(contentLayout);
        // The flag is written only by onSaveInstanceState below; adding a new fragment on restore
        // would put a second one in the container.
        if (savedInstanceState != null && savedInstanceState.getBoolean("activity_restory")) {
            currentFragment = (BaseFragment) this.getSupportFragmentManager().findFragmentById(
                    R.id.content);
        } else {
            currentFragment = VideoPublishFragment.newInstance(getIntent() != null ? getIntent()
                    .getExtras() : null);
            // commitAllowingStateLoss lets the add go through even if state has already been
            // saved, at the cost of it missing from that saved state.
            this.getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, currentFragment).commitAllowingStateLoss();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed and handed to handleBack only while the current fragment is a visible
        // VideoPublishFragment; any other key, or back without such a fragment, goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment != null
                && currentFragment instanceof VideoPublishFragment && currentFragment.isVisible()) {
            ((VideoPublishFragment) currentFragment).handleBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("activity_restory", true);
    }

}
