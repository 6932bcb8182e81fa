/*
 * Base for login authorization handlers. A subclass runs startMandate and calls finishLogin once
 * with the result. finishLogin marks the login ended and hands this handler and the info to the
 * listener set by setListener. restartMandate clears that flag before starting again.
 */
package cn.com.prinofen.mvclip.logic;

import android.util.Log;

public abstract class AbsMandateHandler {

    public abstract int getMandateType();

    public abstract void startMandate();

    public abstract void request(DataCallback callback);

    public interface DataCallback {
        public void onData(byte[] data);
    }

    public final void setListener(MandateListener listener) {
        this.listener = listener;
    }

    private MandateListener listener;

    private boolean loginEnded;

    protected final void finishLogin(LoginLogic.LoginInfo info) {

        // A second call before restartMandate logs an error and is dropped, so the listener hears
        // at most one result per round.
        if (loginEnded) {
            Log.e("AbsMandateHandler", "onLoginEnd 重复调用！只能在授权结束后调用一次。登录终止");
            return;
        }

        loginEnded = true;

        if (listener != null) {
            listener.onMandateFinished(this, info);
        }
    }

    public final void restartMandate() {
        loginEnded = false;
        startMandate();
    }

    public final boolean isLoginEnded() {
        return loginEnded;
    }

    public interface MandateListener {
        public void onMandateFinished(AbsMandateHandler handler, LoginLogic.LoginInfo info);
    }
}
