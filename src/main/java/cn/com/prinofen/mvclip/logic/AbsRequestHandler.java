package cn.com.prinofen.mvclip.logic;

import android.os.Handler;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;

public abstract class AbsRequestHandler extends ObserverRegistry {

    protected abstract void init(AppContext ctx);

    protected abstract void onReset();

    protected Handler handler;

    @Override
    public boolean updateStatus(final int operationId,
            final byte proc,
            final byte step,
            final Object object) {

        // Zero stands for no id. It becomes the low 32 bits of the current time in milliseconds,
        // which may be negative.
        int realOpId = ((operationId == 0) ? (int) System.currentTimeMillis() : operationId);

        return super.updateStatus(realOpId, proc, step, object);
    }

    @Override
    public void notifyObservers(final int operationId,
            final byte proc,
            final byte step,
            final Object object) {

        // After start or start2 creates the handler, observers run on the thread that called it.
        // Before that, they run on the caller's thread.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AbsRequestHandler.super.notifyObservers(operationId, proc, step,
                            object);
                }
            });
        } else {
            super.notifyObservers(operationId, proc, step, object);
        }
    }

    public final void start2(AppContext ctx) {
        // The handler does not exist yet for this step; step 2 follows init with it in place.
        updateStatus(0, (byte) 30, (byte) 1, null);
        handler = new Handler();
        init(ctx);
        updateStatus(0, (byte) 30, (byte) 2, null);
    }

    /**
     * Like start2, but the handler exists before step 1, so every step reaches observers through it.
     */
    public final void start(AppContext ctx) {
        handler = new Handler();
        updateStatus(0, (byte) 30, (byte) 1, null);
        init(ctx);
        updateStatus(0, (byte) 30, (byte) 2, null);
    }

    public final void stop() {
        // Subclass reset runs before the registry state is cleared.
        onReset();
        observerFlags = 0;
        clearObservers();
    }
}
