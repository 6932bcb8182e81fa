package cn.com.prinofen.mvclip.common;

import com.renrelor.signing.c;
import com.renrelor.model.e;

/**
 * Keeps the Cancellable given at construction for subclasses to query.
 */
public abstract class BaseTask<T extends e> implements c<T> {
    private Cancellable callback;

    public BaseTask(Cancellable callback) {
        this.callback = callback;
    }

    public final Cancellable getCallback() {
        return callback;
    }
}
