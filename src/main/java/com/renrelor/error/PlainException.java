/*
 * Its describeCode returns an empty string, so getMessage never reaches the cause text.
 */
package com.renrelor.error;

public class PlainException extends ApiException {

    public PlainException(int code, Throwable throwable) {
        super(code, throwable);
    }

    @Override
    public String describeCode(int code) {
        return "";
    }
}
