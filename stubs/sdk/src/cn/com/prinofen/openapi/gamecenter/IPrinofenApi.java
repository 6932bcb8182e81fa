// Stand-in for the Prinofen open API client interface (the Prinofen SDK is not available here).
package cn.com.prinofen.openapi.gamecenter;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.prinofen.openapi.gamecenter.entity.TokenTime;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetPortraitListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetUserInfoListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnLoginListener;

public interface IPrinofenApi {
	boolean isPrinofenAppSupportCurrentApi(Context context);

	boolean shareApptoFriends(Context context, String title, String source, String desc, String link, String image,
			Bitmap thumb, boolean continueShare);

	boolean shareAppToBeside(Context context, String title, String source, String desc, String link, String image,
			boolean continueShare);

	void loginSDK(Context context, String packageName, OnLoginListener listener);

	void getUserInfo(Context context, OnGetUserInfoListener listener);

	void getPortrait(Context context, String mimeType, String size, OnGetPortraitListener listener);

	TokenTime getTokenTime(String appId);
}
