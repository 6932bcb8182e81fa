package cn.com.prinofen.mvclip.logic;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.protocol.models.CKey;
import com.renrelor.error.a;
import com.renrelor.signing.c;
import com.renrelor.model.e;

public final class CKeyHandler extends AbsRequestHandler implements c {

    private String cKey;

    @Override
    protected final void init(AppContext ctx) {

    }

    @Override
    protected final void onReset() {
        cKey = null;
    }

    @Override
    public final void a(int requestId, a cause) {

    }

    @Override
    public final void a(int requestId, Object data) {

        final e marker = (e) data;

        // Only a CKey payload replaces the stored key. Other payloads and failures leave it as is.
        if (marker instanceof CKey) {
            cKey = ((CKey) marker).getC();
        }
    }

}
