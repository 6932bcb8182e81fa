package com.renrelor.signing;

import com.renrelor.body.RequestBody;
import com.renrelor.error.ApiException;
import com.renrelor.model.ModelMarker;
import com.renrelor.response.BooleanResponseReader;

import java.net.URI;

/**
 * A POST whose body is a RequestBody, such as a JsonRequestBody. Any reply that arrives counts as
 * success; the result goes to the ModelHandler callbacks.
 */
public abstract class JsonRequest implements ModelHandler<ModelMarker> {
    private final int id = Request.nextId();
    private final URI uri;

    public JsonRequest(URI uri) {
        this.uri = uri;
    }

    public final int getId() {
        return id;
    }

    public Request<Boolean> toRequest(RequestBody<?> body, RequestSigner signer) {
        Request<Boolean> request = new Request<Boolean>(id, uri) {
            @Override
            public void onSuccess(Boolean response) {
                JsonRequest.this.onSuccess(getId(), response);
            }

            @Override
            public void onError(ApiException ex) {
                JsonRequest.this.onError(getId(), ex);
            }
        };
        request.method = Request.POST;
        request.body = body;
        request.signer = signer;
        request.setEntityReader(new BooleanResponseReader());
        return request;
    }
}
