/*
 * Wraps a cause under fixed code 4001 and describes every code with one text.
 */
package com.renrelor.error;

public final class PackagingException extends ApiException {

    public PackagingException(Throwable throwable) {
        super(4001, throwable);
    }

    @Override
    public final String describeCode(int code) {
        return "包装出错！";
    }
}
