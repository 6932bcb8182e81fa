// Stand-in for the WeChat SDK's web page share object (the WeChat SDK is not available here).
package com.tencent.mm.sdk.modelmsg;

public final class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
