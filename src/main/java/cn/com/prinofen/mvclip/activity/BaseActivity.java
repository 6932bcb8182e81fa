/*
 * Base activity that builds a loading dialog and a login-method chooser in onCreate, wires each
 * chooser button to start a login through the account manager's LoginLogic, and only then calls
 * the subclass hooks initViews, initData and initEvents. It also keeps a stack of BaseFragment
 * screens in the content container: showFragment adds one on top and hides the previous one,
 * linking them as target fragments, and popFragment walks back to that parent. Back presses go to
 * the current fragment first. A finish receiver lives for the whole activity, while the login
 * receiver is registered only while the activity is in the foreground.
 */
package cn.com.prinofen.mvclip.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.fragment.BaseFragment;
import cn.com.prinofen.mvclip.common.AppConstants;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.LoginDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.logic.PrinofenLogic;
import cn.com.prinofen.mvclip.logic.LoginLogic;
import cn.com.prinofen.mvclip.logic.QQLoginHelper;
import cn.com.prinofen.mvclip.logic.QQPartyLogin;
import cn.com.prinofen.mvclip.logic.SinaPartyLogin;
import cn.com.prinofen.mvclip.logic.WeixinLoginHandler;
import cn.com.prinofen.mvclip.receiver.FinishReceiver;
import cn.com.prinofen.mvclip.receiver.LoginReceiver;

public abstract class BaseActivity extends BaseFragmentActivity {

	/**
	 * Shown while a login request runs; cancelling it cancels the login in the shared LoginLogic.
	 */
	LoadingDialog loadingDialog;
	LoginDialog chooseLoginDialog;

	/**
	 * Cleared by the chooser's dismiss listener, so it only covers one showing of the chooser.
	 */
	Callback callback;
	/**
	 * Set only by the Weibo button and kept so onActivityResult can forward results to it.
	 */
	SinaPartyLogin activityResultHandler;
	QQLoginHelper syncHelper;

	public interface Callback {
		/**
		 * 前往登录
		 */
		void onLoginStart();
	}

	protected abstract void initEvents();

	protected abstract void initViews();

	protected abstract void initData();

	public final LoadingDialog getLoadingDialog() {
		return loadingDialog;
	}

	public final void setCallback(Callback callback) {
		// 只保存最近的一次的回调
		this.callback = callback;
	}

	/**
	 * 展示登录方式
	 */
	public final void showLoginMethods() {

		// The fourth button is rebuilt on every call because share availability can change after
		// onCreate; when unavailable it gets the disabled drawable and a null listener.
		if (chooseLoginDialog != null) {
			if (!AppContext.getInstance().getAccountManager().getShareLogic().isAvailable()) {
				chooseLoginDialog.showFourthButton(R.drawable.share_weixin_disable, null);
			} else {
				chooseLoginDialog.showFourthButton(R.drawable.share_weixin_normal, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (chooseLoginDialog != null && chooseLoginDialog.isShowing()) {
							chooseLoginDialog.dismiss();
						}
						// Any pending login is cancelled before the WeChat login starts; this path
						// does not show the loading dialog.
						if (requestManager != null) {
							requestManager.cancelLogin();
						}
						requestManager.login(new WeixinLoginHandler(BaseActivity.this), currentFragment);
						if (callback != null) {
							callback.onLoginStart();
						}
					}
				});
			}

			if (!chooseLoginDialog.isShowing()) {
				chooseLoginDialog.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Non-null only after a Weibo login was started from the chooser.
		if (activityResultHandler != null) {
			activityResultHandler.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// A fragment returning true has consumed the back press, and the activity stays.
		if (currentFragment == null || !currentFragment.onBackPressed()) {
			ToastUtil.cancel();
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// requestWindowFeature must run before any content view is set, so it comes ahead of the
		// init hooks at the end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(R.string.login_loading);
		loadingDialog.setCancelableOnTouch(true);
		// 取消登录
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				AppContext.getInstance().getAccountManager().getLoginLogic().cancelLogin();
			}
		});

		chooseLoginDialog = new LoginDialog(this);
		chooseLoginDialog.setTitle(R.string.choose_login_methods);
		// 移动号码登陆
		chooseLoginDialog.showMobileButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (chooseLoginDialog != null && chooseLoginDialog.isShowing()) {
					chooseLoginDialog.dismiss();
				}
				Intent intent = new Intent(BaseActivity.this, MobileLoginActivity.class);
				startActivity(intent);
				if (callback != null) {
					callback.onLoginStart();
				}
			}
		});
		// 飞信登陆
		chooseLoginDialog.showPrinofenButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chooseLoginDialog != null && chooseLoginDialog.isShowing()) {
					chooseLoginDialog.dismiss();
				}
				// A showing loading dialog means a login is already running, so the click only
				// closes the chooser.
				if (loadingDialog == null || loadingDialog.isShowing()) {
					return;
				}
				loadingDialog.show();
				requestManager.login(new PrinofenLogic(BaseActivity.this), currentFragment);
				if (callback != null) {
					callback.onLoginStart();
				}
			}
		});

		// 微博登陆
		chooseLoginDialog.showWeiboButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chooseLoginDialog != null && chooseLoginDialog.isShowing()) {
					chooseLoginDialog.dismiss();
				}
				if (loadingDialog == null || loadingDialog.isShowing()) {
					return;
				}
				loadingDialog.show();
				activityResultHandler = new SinaPartyLogin(BaseActivity.this);
				requestManager.login(activityResultHandler, currentFragment);
				if (callback != null) {
					callback.onLoginStart();
				}
			}
		});

		// Same availability check as in showLoginMethods, giving the chooser its initial fourth
		// button.
		if (!AppContext.getInstance().getAccountManager().getShareLogic().isAvailable()) {
			chooseLoginDialog.showFourthButton(R.drawable.share_weixin_disable, null);
		} else {
			chooseLoginDialog.showFourthButton(R.drawable.share_weixin_normal, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (chooseLoginDialog != null && chooseLoginDialog.isShowing()) {
						chooseLoginDialog.dismiss();
					}
					if (requestManager != null) {
						requestManager.cancelLogin();
					}
					requestManager.login(new WeixinLoginHandler(BaseActivity.this), currentFragment);
					if (callback != null) {
						callback.onLoginStart();
					}
				}
			});
		}

		// qq登录
		chooseLoginDialog.showQqButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chooseLoginDialog != null && chooseLoginDialog.isShowing()) {
					chooseLoginDialog.dismiss();
				}
				if (loadingDialog == null || loadingDialog.isShowing()) {
					return;
				}
				loadingDialog.show();
				syncHelper.toggleLogin();
				requestManager.login(new QQPartyLogin(BaseActivity.this), currentFragment);
				if (callback != null) {
					callback.onLoginStart();
				}
			}
		});

		// Any dismissal drops the callback, including the dismissals done by the button handlers.
		chooseLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				callback = null;
			}
		});

		// The same LoginLogic instance that the loading dialog's cancel listener cancels.
		requestManager = AppContext.getInstance().getAccountManager().getLoginLogic();
		fragmentManager = getSupportFragmentManager();
		finishReceiver = new FinishReceiver(this);
		// One receiver is registered for two actions; the single unregisterReceiver in onDestroy
		// removes both.
		registerReceiver(finishReceiver, new IntentFilter("cn.com.prinofen.finish.all"));
		registerReceiver(finishReceiver, new IntentFilter("cn.com.prinofen.finish"));
		loginReceiver = new LoginReceiver(this);
		syncHelper = new QQLoginHelper(this);
		// The hooks run last so subclasses can rely on the dialogs, receivers, requestManager and
		// fragmentManager already being set.
		initViews();
		initData();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (chooseLoginDialog != null && chooseLoginDialog.isShowing()) {
			chooseLoginDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag keeps register and unregister paired, since onRestart and onResume both run
		// before the activity returns to the foreground and would otherwise register twice.
		if (loginReceiver != null && loginReceiverRegistered) {
			unregisterReceiver(loginReceiver);
			loginReceiverRegistered = false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (loginReceiver != null && !loginReceiverRegistered) {
			registerReceiver(loginReceiver, new IntentFilter("cn.com.prinofen.login"));
			loginReceiverRegistered = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loginReceiver != null && !loginReceiverRegistered) {
			registerReceiver(loginReceiver, new IntentFilter("cn.com.prinofen.login"));
			loginReceiverRegistered = true;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo client answers the activity that shared.
		AppContext.getInstance().getAccountManager().getSinaShareLogic().handleResponseIntent(intent);
	}

	@Override
	protected void onUserLeaveHint() {
		AppContext.getInstance().getAccountManager().onUserLeaveHint();
		AppContext.getInstance().getAccountManager().getUserManager().cancelAll();
		AppContext.getInstance().getAccountManager().getPlaybackController().onUserLeave();
		super.onUserLeaveHint();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			AppContext.getInstance().getAccountManager().getPlaybackController().onFocusGained();
		}
	}

	private FinishReceiver finishReceiver;
	private LoginReceiver loginReceiver;
	private boolean loginReceiverRegistered;
	LoginLogic requestManager;
	/**
	 * Top of the fragment stack; null when no fragment has been shown or the last one was popped
	 * without a parent.
	 */
	BaseFragment currentFragment;
	FragmentManager fragmentManager;

	/**
	 * 添加并显示 Fragment，隐藏当前 Fragment
	 */
	public final void showFragment(Class<? extends BaseFragment> fragmentClass, Bundle args, int requestCode) {
		AppContext.getInstance().setClickRepeat(true);
		// The instance is built before the duplicate check, so on a repeat it is simply discarded.
		BaseFragment target = (BaseFragment) Fragment.instantiate(this, fragmentClass.getName(), args);
		// Asking for the class already on top does nothing, and the click-repeat flag is reset on
		// this exit too.
		if (currentFragment != null && currentFragment.getClass() == fragmentClass) {
			AppContext.getInstance().setClickRepeat(false);
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentFragment == null) {
			// Each add pushes one back stack entry with the same tag, and popFragment pops exactly
			// one per call.
			ft.add(R.id.content, target, fragmentClass.getName()).addToBackStack(AppConstants.FragmentTags.fragmentPopupTag).commitAllowingStateLoss();
		} else {
			// The target-fragment link is what popFragment later uses to find the parent to return
			// to.
			target.setTargetFragment(currentFragment, requestCode);
			ft.add(R.id.content, target, fragmentClass.getName()).addToBackStack(AppConstants.FragmentTags.fragmentPopupTag).hide(currentFragment)
					.commitAllowingStateLoss();
		}
		currentFragment = target;
		AppContext.getInstance().setClickRepeat(false);
	}

	/**
	 * 下级Fragment推出
	 * 
	 * @return 回退栈为空时返回 false
	 */
	public final boolean popFragment(BaseFragment childTarget) {
		AppContext.getInstance().setClickRepeat(false);
		// With zero back stack entries the activity finishes and returns false.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			// Only the current fragment can pop itself; any other fragment leaves the stack
			// untouched, but true is still returned.
			boolean isCorrectChild = childTarget == currentFragment;
			if (isCorrectChild) {
				BaseFragment parent = (BaseFragment) childTarget.getTargetFragment();

				// The link is cleared before popping, so the popped child no longer points at its
				// parent.
				childTarget.setTargetFragment(null, 0);
				fragmentManager.popBackStack();

				if (parent != null && parent.isAttached()) {
					currentFragment = parent;
					// Parents already marked as exiting are popped in turn: with A under B under
					// C, C popping while B is exiting leaves A as current.
					if (currentFragment.isExiting()) {
						popFragment(currentFragment);
					}
				} else {
					// With no attached parent, the next showFragment adds its fragment without
					// hiding anything.
					currentFragment = null;
				}
			}
		} else {
			finish();
			return false;
		}
		return true;
	}
}
