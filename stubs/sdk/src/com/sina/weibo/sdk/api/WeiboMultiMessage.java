// Stand-in for the Weibo SDK's shared message (the Weibo SDK is not available here).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public VideoObject mediaObject;
}
