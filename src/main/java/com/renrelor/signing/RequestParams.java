package com.renrelor.signing;

/**
 * Options for building the HTTP request of an enqueued Request: the listener that gets the upload
 * progress of its body.
 */
public final class RequestParams {
    private ProgressListener listener;

    public RequestParams(ProgressListener listener) {
        this.listener = listener;
    }

    public ProgressListener getListener() {
        return listener;
    }
}
