// Stand-in for the WeChat SDK's request base class (the WeChat SDK is not available here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
