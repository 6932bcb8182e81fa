/*
 * Runs the login, logout and SMS-code flows and reports each step through updateStatus with the
 * codes listed below. login gives the mandate handler a listener, arms a 150-second timeout and
 * restarts the mandate. Results return through this Handler as message 0 (info), 1 (no info) or 3
 * (timeout), and requestPortrait posts message 2. onLoginResult then registers the user or
 * verifies account and password, saves the user and refreshes currentUser. Callbacks compare task
 * ids so that only the latest request reports, and init has to run first because it sets the
 * client, current user and handler.
 */
package cn.com.prinofen.mvclip.logic;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.BaseTask;
import cn.com.prinofen.mvclip.common.Cancellable;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.protocol.MvClipApi;
import cn.com.prinofen.mvclip.protocol.models.LocalUserInfo;
import cn.com.prinofen.mvclip.protocol.models.Status;
import cn.com.prinofen.mvclip.protocol.models.User;
import cn.com.prinofen.mvclip.util.CommonUtil;

import com.renrelor.error.ApiException;

import java.io.ByteArrayInputStream;

/**
 * updateStatus(taskId, function, state, data): function 0 login, 4 logout,
 * 6 SMS code; state 1 started, 2 succeeded, 3 failed, 4 cancelled.
 */
public final class LoginLogic extends AbsRequestHandler implements
		Handler.Callback {

	private static LoginLogic instance;
	/**
	 * Used as a Handler message code, distinct from 0, 1 and 2, which carry login results.
	 */
	private static final int LOGIN_TIME_OUT = 3;

	private MvClipApi protocolClient;
	private AppContext app;
	/**
	 * Copy of UserManager's local user, loaded in init and again after each successful login, and
	 * set to null by logout.
	 */
	private LocalUserInfo currentUser;
	private Handler handler;
	/**
	 * Mandate of the login in progress; results from any other mandate are ignored, and
	 * cancelLogin sets it to null so that late results are dropped.
	 */
	private AbsMandateHandler loginSession;
	private Cancellable loginCallback;
	private int loginTaskId;
	private int tokenTaskId;
	private int smsCodeTaskId;
	/**
	 * Set when the timeout fires first; a mandate result that arrives later then only shows a
	 * timeout toast and is not processed.
	 */
	private boolean timedOut = false;
	private boolean loginPending;

	private LoginLogic() {
	}

	static LoginLogic getInstance() {
		if (instance == null) {
			instance = new LoginLogic();
		}
		return instance;
	}

	public int sendSmsCode(String phone, Cancellable cancellable) {
		// Each call replaces smsCodeTaskId, so callbacks from an earlier request no longer match
		// and are ignored.
		smsCodeTaskId = protocolClient.sendSmsCode(phone, new BaseTask(
				cancellable) {
			@Override
			public void onSuccess(int taskId, Object statusx) {
				if (taskId == smsCodeTaskId) {
					Status status = (Status) statusx;
					updateStatus(smsCodeTaskId, (byte) 6, (byte) 2, status);
				}
			}

			@Override
			public void onError(int taskId, ApiException e) {
				if (taskId == smsCodeTaskId) {
					int statusCode = e.getCode();
					updateStatus(smsCodeTaskId, (byte) 6, (byte) 3, statusCode);
				}
			}
		});

		// Started is reported only after the request is queued, because the report needs the task
		// id the client returns.
		updateStatus(smsCodeTaskId, (byte) 6, (byte) 1, null);
		return smsCodeTaskId;
	}

	@Override
	protected void init(AppContext context) {
		app = context;
		protocolClient = app.getProtocolManager();
		currentUser = UserManager.getInstance().getLocalUser();
		handler = new Handler(this);
	}

	public final void login(AbsMandateHandler mandate, Cancellable callback) {
		// Skipped while getStatus(0) is 1, the started state, so a second login during a running
		// one changes nothing.
		if (getStatus(0) != 1) {
			loginSession = mandate;
			loginCallback = callback;
			timedOut = false;
			loginSession.setListener(new AbsMandateHandler.MandateListener() {
				@Override
				public void onMandateFinished(AbsMandateHandler mandate,
						LoginInfo info) {
					// Only the session set by the latest login counts, so a mandate left from an
					// earlier login, or one finishing after cancelLogin, fails this check.
					if (loginSession == mandate) {
						if (timedOut) {
							ToastUtil.postText(app, "登录超时，请重试");
						} else {
							Message message = handler.obtainMessage();
							if (info != null) {
								message.what = 0;
								// partyId is filled from the mandate type, and onLoginResult uses
								// it to choose the account-and-password path.
								info.partyId = loginSession.getMandateType();
								message.obj = info;
							} else {
								message.what = 1;
							}
							handler.sendMessage(message);
						}
					}
				}
			});
			updateStatus(0, (byte) 0, (byte) 1, loginSession);
			// Any earlier pending timeout is removed first. handleMessage acts on this one only if
			// the login is still in progress and its session has not ended.
			handler.removeMessages(LOGIN_TIME_OUT);
			handler.sendEmptyMessageDelayed(LOGIN_TIME_OUT, 150000);
			Log.d("LoginLogic", "start login partyid:"
					+ loginSession.getMandateType());
			// Restarted last, so the listener, status and timeout are in place before any result
			// can arrive.
			loginSession.restartMandate();
		}
	}

	/**
	 * Reports no status itself; clear and logoutSafely wrap it in the logout states. cancelAll
	 * also stops any login request still running.
	 */
	public void logout(boolean loginPending) {
		this.loginPending = loginPending;
		if (currentUser != null) {
			currentUser = null;
		}
		app.getAccountManager().getUserManager().logout();
		protocolClient.cancelAll();
	}

	@Override
	protected void onReset() {
		loginTaskId = 0;
		tokenTaskId = 0;
		smsCodeTaskId = 0;
	}

	public String getUserId() {
		if (currentUser == null || currentUser.getUserId() == null) {
			return "0";
		} else {
			return currentUser.getUserId();
		}
	}

	public boolean isLoggedIn() {
		// Both token and user id must be non-empty; a stored user object alone does not count as
		// logged in.
		return currentUser != null && !TextUtils.isEmpty(currentUser.getToken())
				&& !TextUtils.isEmpty(currentUser.getUserId());
	}

	public boolean isValid() {
		return isLoggedIn();
	}

	/**
	 * Ends the session locally, as when the server reports the token invalid.
	 */
	public void clear() {
		updateStatus(0, (byte) 4, (byte) 1, null);
		// Passes the current loginPending back, so it stays unchanged, while logoutSafely sets it
		// to false.
		logout(loginPending);
		updateStatus(0, (byte) 4, (byte) 2, null);
	}

	public void setInvalidated(boolean invalidated) {
		loginPending = invalidated;
	}

	public boolean isLoginPending() {
		return loginPending;
	}

	public void cancelLogin() {
		// Acts only on a login in the started state; otherwise nothing happens, not even a status
		// report.
		if (getStatus(0) == 1) {
			protocolClient.cancel(loginTaskId);
			protocolClient.cancel(tokenTaskId);
			protocolClient.cancel(smsCodeTaskId);
			updateStatus(0, (byte) 0, (byte) 4, loginSession);
			loginTaskId = 0;
			tokenTaskId = 0;
			smsCodeTaskId = 0;
			// With the session null, both the listener check and onLoginResult drop any result
			// that still arrives.
			loginSession = null;
		}
	}

	@Override
	public final boolean handleMessage(Message message) {
		if (message.what == 0) {
			onLoginResult((LoginInfo) message.obj, true);
		} else if (message.what == 1) {
			updateStatus(0, (byte) 0, (byte) 3, loginSession);
		} else if (message.what == 2) {
			onLoginResult((LoginInfo) message.obj, false);
		} else if (message.what == LOGIN_TIME_OUT) {
			// The timeout fails the login only while the session exists, has not ended and
			// getStatus(0) still reports started.
			if (loginSession != null && !loginSession.isLoginEnded()
					&& getStatus(0) == 1) {
				timedOut = true;
				updateStatus(0, (byte) 0, (byte) 3, loginSession);
			}
		}
		return true;
	}

	public void requestPortrait() {
		if (loginSession != null) {
			// Needs a kept session. The portrait comes back as message 2, which re-registers the
			// stored user through onLoginResult without any status report.
			loginSession.request(new AbsMandateHandler.DataCallback() {
				@Override
				public void onData(byte[] data) {
					if (data != null && currentUser != null) {
						LoginInfo info = new LoginInfo(
								currentUser.getUserId(),
								currentUser.getName(), currentUser.getToken(),
								data);
						info.partyId = loginSession.getMandateType();
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = info;
						handler.sendMessage(msg);
					}
				}
			});
		}
	}

	public final void logoutSafely() {
		// Any exception from logout or verifyFollow is reported as a failed logout, state 3, and
		// is not rethrown.
		try {
			updateStatus(0, (byte) 4, (byte) 1, null);
			logout(false);
			app.getAccountManager().getSinaShareLogic().verifyFollow();
			updateStatus(0, (byte) 4, (byte) 2, null);
		} catch (Exception e) {
			updateStatus(0, (byte) 4, (byte) 3, null);
		}
	}

	private synchronized void onLoginResult(final LoginInfo info,
			final boolean refreshToken) {
		if (loginSession == null) {
			return;
		}
		// Taking and clearing the callback hands it to at most one protocol task; a second result
		// for the same login runs without it.
		final Cancellable callback = loginCallback;
		loginCallback = null;
		if (!TextUtils.isEmpty(info.userId) && !TextUtils.isEmpty(info.token)) {
			ByteArrayInputStream stream;
			// Without a portrait, the default portrait bytes are uploaded, and hasPortrait tells
			// saveUser which case applied.
			final boolean hasPortrait = info.portrait != null;
			if (hasPortrait) {
				stream = new ByteArrayInputStream(info.portrait);
			} else {
				stream = new ByteArrayInputStream(
						CommonUtil.getDefaultPortraitBytes(app));
			}
			loginTaskId = protocolClient.registerUser(info.userId,
					info.partyId, info.nickName, stream, info.token,
					new BaseTask(callback) {

						@Override
						public final void onSuccess(int taskId,
								Object userInfo) {
							if (loginTaskId == taskId) {
								User authUser = (User) userInfo;
								app.getAccountManager().getUserManager()
										.saveUser(authUser, info.userId, info.token,
												hasPortrait);
								currentUser = app.getAccountManager()
										.getUserManager().getLocalUser();
								loginPending = false;
								// refreshToken is false for portrait refreshes from message 2, so
								// the user is saved without a success report.
								if (refreshToken) {
									updateStatus(loginTaskId, (byte) 0,
											(byte) 2, authUser);
								}
							}
						}

						@Override
						public final void onError(int taskId, ApiException e) {
							if (loginTaskId == taskId && refreshToken) {
								updateStatus(loginTaskId, (byte) 0,
										(byte) 3, e);
							}
						}

					});
		} else if (info.partyId == 0
				&& !TextUtils.isEmpty(info.password)
				&& !TextUtils.isEmpty(info.account)) {
			// Account-and-password path: taken only for party 0 when user id or token is missing,
			// which is what PrinofenLogic sends when credentials were set.
			tokenTaskId = protocolClient.verifySmsCode(info.account,
					info.password, new BaseTask(callback) {
						@Override
						public final void onError(int taskId, ApiException e) {
							if (tokenTaskId == taskId && refreshToken) {
								updateStatus(tokenTaskId, (byte) 0,
										(byte) 3, e);
							}
						}

						@Override
						public final void onSuccess(int taskId, Object userInfo) {
							if (tokenTaskId == taskId) {
								User authUser = (User) userInfo;
								app.getAccountManager().getUserManager()
										.saveUser(authUser, "",
												authUser.getToken(), true);
								currentUser = app.getAccountManager()
										.getUserManager().getLocalUser();
								loginPending = false;
								if (refreshToken) {
									updateStatus(tokenTaskId, (byte) 0,
											(byte) 2, authUser);
								}
							}
						}
					});
		} else if (refreshToken) {
			// If neither path applies, a main login fails with state 3 and a portrait refresh ends
			// without a report.
			updateStatus(0, (byte) 0, (byte) 3, null);
		}
	}

	/**
	 * Carries one mandate result; account, password and partyId are set after construction by the
	 * code that builds it.
	 */
	public static final class LoginInfo {
		byte[] portrait;
		String account;
		String userId;
		String nickName;
		String token;
		String password;
		int partyId;

		public LoginInfo(String userId, String nickname, String token,
				byte[] profilePhoto) {
			this.userId = userId;
			this.nickName = nickname;
			this.token = token;
			this.portrait = profilePhoto;
		}
	}
}
