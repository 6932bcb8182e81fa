// Stand-in for the Weibo SDK's share request (the Weibo SDK is not available here).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
	public String transaction = String.valueOf(System.currentTimeMillis());
	public WeiboMultiMessage multiMessage;
}
