/*
 * Runnable that detaches the animated row without replaying the animation, and clears the list's
 * padding once no rows remain.
 */
package cn.com.prinofen.mvclip.control.view;

final class RemoveViewTask implements Runnable {
    final RemoveAnimationListener listener;
    RemoveViewTask(RemoveAnimationListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.list.superRemoveView(listener.view);
        if (listener.list.getChildCount() == 0) {
            listener.list.setPadding(0, 0, 0, 0);
        }
    }
}
