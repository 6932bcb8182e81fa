/*
 * Logs in through the Prinofen SDK as mandate type 0 and provides static share helpers, all using
 * one static client. startMandate either finishes at once with stored account and password or
 * starts the SDK login with this object as its listener. On SDK success it loads the user info,
 * the token and a portrait, then finishes with a LoginInfo. Each failure, cancel or exception in
 * these paths finishes with null, which LoginLogic's listener turns into a failed login.
 */
package cn.com.prinofen.mvclip.logic;

import android.content.Context;
import android.text.TextUtils;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.logic.LoginLogic.LoginInfo;
import cn.com.prinofen.openapi.gamecenter.PrinofenApiFactory;
import cn.com.prinofen.openapi.gamecenter.IPrinofenApi;
import cn.com.prinofen.openapi.gamecenter.entity.PersonInfo;
import cn.com.prinofen.openapi.gamecenter.entity.PersonPortrait;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetPortraitListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetUserInfoListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnLoginListener;
import cn.com.prinofen.openapi.gamecenter.net.RequestResult;

import java.util.List;

/**
 * 飞信对接的登录逻辑
 * 
 */
public final class PrinofenLogic extends AbsMandateHandler implements
		OnLoginListener {

	private Context context;
	/**
	 * Static, so every instance and the static share methods use one client. It is created by
	 * whichever runs first, the constructor or isPrinofenAvailable.
	 */
	private static IPrinofenApi prinofenApi;
	private String account;
	private String password;

	public PrinofenLogic(Context context) {
		this.context = context;
		// If creation fails, the client stays null and isPrinofenAvailable tries again.
		try {
			if (prinofenApi == null) {
				prinofenApi = PrinofenApiFactory.createPrinofenApi(context,
						"YOUR_PRINOFEN_APP_ID", "YOUR_PRINOFEN_APP_KEY");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean shareToFriends(final Context context,
			final String title, final String desc, final String link,
			final String image) {

		boolean continueShare = false;
		// Share is called only when the Prinofen app supports this API. Otherwise the result is
		// false. The last argument passed is always false.
		if (isPrinofenAvailable()) {
			continueShare = prinofenApi.shareApptoFriends(context, title, context
					.getResources().getString(R.string.share_source), desc,
					link, image, null, continueShare);
		}
		return continueShare;
	}

	/**
	 * Works like shareToFriends for the nearby target: the result is false unless the app supports
	 * the API, and false is passed as the last argument.
	 */
	public static boolean shareToBeside(final Context context,
			final String title, final String desc, final String link,
			final String image) {

		boolean continueShare = false;
		if (isPrinofenAvailable()) {
			continueShare = prinofenApi.shareAppToBeside(context, title, context
					.getResources().getString(R.string.share_source), desc,
					link, image, continueShare);
		}
		return continueShare;
	}

	/**
	 * Creates the client from the application context if needed, then asks whether the installed
	 * app supports this API; any exception returns false.
	 */
	public static boolean isPrinofenAvailable() {
		boolean isSupport = false;
		try {
			if (prinofenApi == null) {
				prinofenApi = PrinofenApiFactory.createPrinofenApi(AppContext
						.getInstance().getApplicationContext(),
						"YOUR_PRINOFEN_APP_ID", "YOUR_PRINOFEN_APP_KEY");
			}
			isSupport = prinofenApi.isPrinofenAppSupportCurrentApi(AppContext
					.getInstance().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSupport;
	}

	@Override
	public int getMandateType() {
		// LoginLogic copies this 0 into partyId, which allows its account-and-password path.
		return 0;
	}

	@Override
	public void request(final DataCallback callback) {
		// Requests a jpg portrait with size "64"; the callback gets the first portrait's stream,
		// or null for an empty list, an invalid token or a failure.
		prinofenApi.getPortrait(context, "image/jpg", "64",
				new OnGetPortraitListener() {

					@Override
					public void onTokenInvalid() {
						if (callback != null) {
							callback.onData(null);
						}
					}

					@Override
					public void onSuccess(List<PersonPortrait> personPortraits) {
						PersonPortrait portrait = (personPortraits != null && !personPortraits.isEmpty())
								? personPortraits.get(0) : null;
						if (callback != null) {
							callback.onData(portrait != null ? portrait.getPortraitStream() : null);
						}
					}

					@Override
					public void onFail(RequestResult result) {
						if (callback != null) {
							callback.onData(null);
						}
					}

				});
	}

	/**
	 * When both values are non-empty, the next startMandate finishes at once with them and skips
	 * the SDK.
	 */
	public void setCredentials(String account, String password) {
		this.account = account;
		this.password = password;
	}

	@Override
	public void startMandate() {

		try {
			if (prinofenApi != null) {
				if (!TextUtils.isEmpty(this.account)
						&& !TextUtils.isEmpty(this.password)) {
					// Only account and password are set, so userId and token stay null and
					// LoginLogic takes its verification path.
					LoginInfo loginInfo = new LoginInfo(null, null, null, null);
					loginInfo.password = this.password;
					loginInfo.account = this.account;
					finishLogin(loginInfo);
				} else {
					// The SDK reports back through onSuccess, onFail or onCancelOauth on this
					// object.
					prinofenApi.loginSDK(context, context.getPackageName(), this);
				}
			} else {
				// Without a client the login cannot start, so it finishes with null right away.
				finishLogin(null);
			}
		} catch (Exception e) {
			finishLogin(null);
		}
	}

	@Override
	public void onCancelOauth() {
		finishLogin(null);
	}

	@Override
	public void onFail(RequestResult result) {
		int stateCode = result.getStatusCode();
		finishLogin(null);
	}

	@Override
	public void onSuccess(String token) {
		// The token stored in LoginInfo is read from getTokenTime once the user info arrives.
		prinofenApi.getUserInfo(context, new OnGetUserInfoListener() {

			@Override
			public void onTokenInvalid() {
				finishLogin(null);
			}

			@Override
			public void onSuccess(List<PersonInfo> personInfos) {
				try {
					if (personInfos != null && personInfos.size() > 0) {
						// Only the first person is used; a null or empty list fails the login.
						final PersonInfo person = personInfos.get(0);
						final String userToken = prinofenApi.getTokenTime(
								"YOUR_PRINOFEN_APP_ID").getToken();
						// The portrait is fetched before finishLogin, so the login result waits
						// for that request.
						request(new DataCallback() {

							@Override
							public void onData(byte[] data) {
								if (data != null) {
									LoginInfo info = new LoginInfo(
											String.valueOf(person.getUserId()),
											person.getNickName(), userToken,
											data);
									finishLogin(info);
								} else {
									// A missing portrait still completes the login, and LoginLogic
									// then uploads the default portrait.
									LoginInfo info = new LoginInfo(
											String.valueOf(person.getUserId()),
											person.getNickName(), userToken,
											null);
									finishLogin(info);
								}

							}
						});
					} else {
						finishLogin(null);
					}
				} catch (Exception e) {
					finishLogin(null);
				}
			}

			@Override
			public void onFail(RequestResult result) {
				int stateCode = result.getStatusCode();
				finishLogin(null);
			}

		});
	}

}
