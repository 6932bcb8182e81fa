// Stand-in for the Prinofen open API's portrait listener (the Prinofen SDK is not available here).
package cn.com.prinofen.openapi.gamecenter.interfaces;

import java.util.List;

import cn.com.prinofen.openapi.gamecenter.entity.PersonPortrait;
import cn.com.prinofen.openapi.gamecenter.net.RequestResult;

public interface OnGetPortraitListener {
	void onSuccess(List<PersonPortrait> personPortraits);

	void onFail(RequestResult result);

	void onTokenInvalid();
}
