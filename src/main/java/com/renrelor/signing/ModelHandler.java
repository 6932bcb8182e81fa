package com.renrelor.signing;

import com.renrelor.error.ApiException;

/**
 * Result callbacks of an API request, each with the request id.
 */
public interface ModelHandler<T> {

    /**
     * Success; result is the parsed model.
     */
    public void onSuccess(int id, Object result);

    /**
     * Failure with the error's code and message.
     */
    public void onError(int id, ApiException e);
}
