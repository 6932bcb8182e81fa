/*
 * Keeps the value taken from a CKey reply. onSuccess stores getC() when the model is a CKey and
 * ignores anything else, errors are dropped, and onReset, run by stop, clears it.
 */
package cn.com.prinofen.mvclip.logic;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.protocol.models.CKey;
import com.renrelor.error.ApiException;
import com.renrelor.signing.ModelSigner;
import com.renrelor.model.ModelMarker;

public final class CKeyHandler extends AbsRequestHandler implements ModelSigner {

    private String cKey;

    @Override
    protected final void init(AppContext ctx) {

    }

    @Override
    protected final void onReset() {
        cKey = null;
    }

    @Override
    public final void onError(int requestId, ApiException cause) {

    }

    @Override
    public final void onSuccess(int requestId, Object data) {

        final ModelMarker marker = (ModelMarker) data;

        if (marker instanceof CKey) {
            cKey = ((CKey) marker).getC();
        }
    }

}
