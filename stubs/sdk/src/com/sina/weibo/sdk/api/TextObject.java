// Stand-in for the Weibo SDK's text share object (the Weibo SDK is not available here).
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
