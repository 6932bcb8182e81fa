// Stand-in for the Prinofen open API's sign-in listener (the Prinofen SDK is not available here).
package cn.com.prinofen.openapi.gamecenter.interfaces;

import cn.com.prinofen.openapi.gamecenter.net.RequestResult;

public interface OnLoginListener {
	void onSuccess(String token);

	void onFail(RequestResult result);

	void onCancelOauth();
}
