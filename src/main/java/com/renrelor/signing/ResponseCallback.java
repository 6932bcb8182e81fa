/*
 * Callbacks for a request: onStart gets the outgoing HttpRequest, onSuccess the result, and
 * onError an ApiException.
 */
package com.renrelor.signing;

import org.apache.http.HttpRequest;

import com.renrelor.error.ApiException;

public interface ResponseCallback<T> {

    public void onStart(HttpRequest req);

    public void onSuccess(T response);

    public void onError(ApiException ex);
}
