/*
 * Reports server failures with either an explicit message or a code. describeCode looks codes 3001
 * to 3005 up in a static table filled once at class load, and gives a generic failure text for any
 * other code.
 */
package com.renrelor.error;

import java.util.HashMap;

public final class ServerException extends ApiException {

    private static HashMap<Integer, String> messages = new HashMap<Integer, String>();
    static {
        messages.put(3001, "服务器响应错误");
        messages.put(3002, "请求已取消");
        messages.put(3003, "请求被舍弃");
        messages.put(3004, "内存不足");
        messages.put(3005, "读写错误");
    }

    public ServerException(int errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

    public ServerException(String message) {
        super(message);
    }

    @Override
    public final String describeCode(int code) {
        return messages.containsKey(code) ? messages.get(code) : "操作失败";
    }
}
