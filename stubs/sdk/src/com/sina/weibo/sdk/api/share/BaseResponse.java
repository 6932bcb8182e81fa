// Stand-in for the Weibo SDK's share response (the Weibo SDK is not available here).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String transaction;
}
