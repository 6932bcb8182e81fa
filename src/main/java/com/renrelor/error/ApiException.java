/*
 * Holds an error as either an explicit message or a numeric code, and resolves its text in
 * getMessage. The explicit message wins, then the subclass's describeCode text for the code, then
 * the wrapped cause's text. Subclasses only override describeCode.
 */
package com.renrelor.error;

public class ApiException extends Exception {

    protected int code;

    protected String message;

    public ApiException(int errorCode, Throwable throwable) {
        super(throwable);
        this.code = errorCode;
    }

    public ApiException(String message) {
        super((Throwable) null);
        this.message = message;
    }

    public ApiException(String message, byte type) {
        this.message = message;
    }

    public final int getCode() {
        return code;
    }

    public String describeCode(int code) {
        // Returns null here so getMessage falls back to the cause's text; subclasses return their
        // own text.
        return null;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        String msg;
        if (message != null) {
            msg = message;
        } else {
            msg = describeCode(code);
            if (msg == null) {
                msg = super.getMessage();
            }
        }
        return msg;
    }

    @Override
    public String toString() {
        String msg = getMessage();
        return msg == null ? super.toString() : msg;
    }
}
