// Stand-in for the Prinofen open API's profile listener (the Prinofen SDK is not available here).
package cn.com.prinofen.openapi.gamecenter.interfaces;

import java.util.List;

import cn.com.prinofen.openapi.gamecenter.entity.PersonInfo;
import cn.com.prinofen.openapi.gamecenter.net.RequestResult;

public interface OnGetUserInfoListener {
	void onSuccess(List<PersonInfo> personInfos);

	void onFail(RequestResult result);

	void onTokenInvalid();
}
