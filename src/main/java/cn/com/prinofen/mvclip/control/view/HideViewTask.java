/*
 * Runnable that hides the view held by a RemoveAnimationListener by setting it GONE, ahead of its
 * later removal.
 */
package cn.com.prinofen.mvclip.control.view;

import android.view.View;

final class HideViewTask implements Runnable {
    final RemoveAnimationListener listener;
    HideViewTask(RemoveAnimationListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.view.setVisibility(View.GONE);
    }
}
