// Stand-in for the Prinofen open API client factory (the Prinofen SDK is not available here).
package cn.com.prinofen.openapi.gamecenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import cn.com.prinofen.openapi.gamecenter.entity.PersonInfo;
import cn.com.prinofen.openapi.gamecenter.entity.PersonPortrait;
import cn.com.prinofen.openapi.gamecenter.entity.TokenTime;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetPortraitListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetUserInfoListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnLoginListener;

/**
 * An installed, supported client that signs in a fixed test user and accepts every share.
 */
public final class PrinofenApiFactory {

	public static IPrinofenApi createPrinofenApi(Context context, String appId, String appKey) {
		return new StandInApi();
	}

	private static final class StandInApi implements IPrinofenApi {
		private TokenTime token;

		@Override
		public boolean isPrinofenAppSupportCurrentApi(Context context) {
			return true;
		}

		@Override
		public boolean shareApptoFriends(Context context, String title, String source, String desc, String link,
				String image, Bitmap thumb, boolean continueShare) {
			return true;
		}

		@Override
		public boolean shareAppToBeside(Context context, String title, String source, String desc, String link,
				String image, boolean continueShare) {
			return true;
		}

		@Override
		public void loginSDK(Context context, String packageName, OnLoginListener listener) {
			token = new TokenTime("stand-in-prinofen-token");
			listener.onSuccess(token.getToken());
		}

		@Override
		public void getUserInfo(Context context, OnGetUserInfoListener listener) {
			if (token == null) {
				listener.onTokenInvalid();
				return;
			}
			listener.onSuccess(Collections.singletonList(new PersonInfo(100000001L, "Prinofen test user")));
		}

		@Override
		public void getPortrait(Context context, String mimeType, String size, OnGetPortraitListener listener) {
			if (token == null) {
				listener.onTokenInvalid();
				return;
			}
			int side = Integer.parseInt(size);
			Bitmap portrait = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			portrait.eraseColor(Color.rgb(0x33, 0x99, 0xcc));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			portrait.compress(Bitmap.CompressFormat.JPEG, 90, out);
			listener.onSuccess(Collections.singletonList(new PersonPortrait(out.toByteArray())));
		}

		@Override
		public TokenTime getTokenTime(String appId) {
			return token;
		}
	}
}
