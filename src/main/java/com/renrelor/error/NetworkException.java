/*
 * Wraps network failures by code; describeCode gives fixed texts for 2001 to 2003, and any other
 * code gets the same text as 2002.
 */
package com.renrelor.error;

public final class NetworkException extends ApiException {

    public NetworkException(int errCode, Throwable throwable) {
        super(errCode, throwable);
    }

    @Override
    public final String describeCode(int code) {
        switch (code) {
            case 2001:
                return "网络连接不可用";
            case 2002:
                return "网络状态不好";
            case 2003:
                return "已取消";
            default:
                return "网络状态不好";
        }
    }
}
