// Stand-in for the WeChat SDK's file share object (the WeChat SDK is not available here).
package com.tencent.mm.sdk.modelmsg;

public final class WXFileObject implements WXMediaMessage.IMediaObject {
	public String filePath;

	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
