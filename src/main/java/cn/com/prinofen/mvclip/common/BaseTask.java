/*
 * Abstract ModelSigner base over ModelMarker types that stores the Cancellable given at
 * construction for subclasses to check through getCallback.
 */
package cn.com.prinofen.mvclip.common;

import com.renrelor.signing.ModelSigner;
import com.renrelor.model.ModelMarker;

public abstract class BaseTask<T extends ModelMarker> implements ModelSigner<T> {
    private Cancellable callback;

    public BaseTask(Cancellable callback) {
        this.callback = callback;
    }

    public final Cancellable getCallback() {
        return callback;
    }
}
