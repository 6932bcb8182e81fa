/*
 * Animation listener that finishes removing a row from a PublishVideoList once the row's exit
 * animation ends.
 */
package cn.com.prinofen.mvclip.control.view;

import android.view.View;
import android.view.animation.Animation;

final class RemoveAnimationListener implements Animation.AnimationListener {
    final PublishVideoList list;
    final View view;

    RemoveAnimationListener(PublishVideoList list, View view) {
        this.list = list;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hiding is posted at once and detaching 50 ms later. The row goes GONE first and then
        // leaves the layout through superRemoveView, not through the animated removeView.
        list.post(new HideViewTask(RemoveAnimationListener.this));

        list.postDelayed(new RemoveViewTask(RemoveAnimationListener.this), 50);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    @Override
    public void onAnimationStart(Animation animation) {
    }
}
