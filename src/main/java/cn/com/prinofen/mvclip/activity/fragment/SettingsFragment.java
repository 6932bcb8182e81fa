/*
 * Runs the settings screen: the auto-play mode stored as "auto_play" in the "mvcp" preferences,
 * cache size display and clearing, feedback and about screens, and a login/logout button. Cache
 * clearing goes from a confirmation dialog to ConfirmClearCacheListener and then ClearCacheTask,
 * which writes back into cacheSizeText. Logout goes from logoutDialog to ConfirmLogoutListener and
 * listenerHub. LoginLogic updates with module 4 then show or dismiss exitDialog through
 * dialogHandler, and category 2 clears local user data and restarts MainActivity. cacheSizeText
 * and logoutDialog are package-visible because those listener classes read them.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.MainActivity;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.MessageDialog;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.db.provider.SearchHistoryManager;
import cn.com.prinofen.mvclip.logic.LoginLogic;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;

public class SettingsFragment extends BaseFragment implements View.OnClickListener,
		CommonTitleView.TitleClickListener {

	private LinearLayout suggestionLayout;
	private LinearLayout aboutLayout;
	private CommonTitleView titleView;
    private Button quitLoginButton;

    private LinearLayout clearCacheLayout;
	private TextView draftCountText;
	/**
	 * ClearCacheTask sets this to "0.0M" after clearing.
	 */
	TextView cacheSizeText;
	/**
	 * Replaced on each logout click; read by the cancel and confirm logout listeners.
	 */
	MessageDialog logoutDialog;
	/**
	 * Shown and dismissed only through dialogHandler messages.
	 */
	private LoadingDialog exitDialog;

	private RadioGroup playModeGroup;
	private RadioButton wifiPlayButton;
	private RadioButton autoPlayButton;
	private RadioButton noAutoPlayButton;
	/**
	 * 0 is wifi play, 1 is auto play and 2 is no auto play, matching what AutoPlayChangeListener
	 * stores.
	 */
	private int autoPlayMode;

	/**
	 * Message 1 shows exitDialog and 2 dismisses it. Both are skipped once the fragment has no
	 * activity. The no-argument Handler is bound to the Looper of the thread that constructs the
	 * fragment.
	 */
	private Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (exitDialog != null && getActivity() != null)
					showDialog(exitDialog);
				break;
			case 2:
				if (exitDialog != null && getActivity() != null)
					exitDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"mvcp", Context.MODE_PRIVATE);
		// Defaults to 0, the wifi option, when nothing has been saved.
		autoPlayMode = preferences.getInt("auto_play", 0);
		final View view = inflater.inflate(R.layout.hundred_fragment_set, null);
		// Paired with removeListener in onDestroyView, so updates are received only while the view
		// exists.
		listenerHub.addListener(this);
		titleView = (CommonTitleView) view.findViewById(R.id.title);
		titleView.setClickListener(this);
		titleView.setTitle(R.string.menu_name_settings);
		exitDialog = new LoadingDialog(getActivity());
		exitDialog.setMessage(R.string.exit_loading);
		exitDialog.setCancelableOnTouch(false);
		playModeGroup = (RadioGroup) view
				.findViewById(R.id.RadioGroup_hundred_fragment_set_RadioGroup);
		wifiPlayButton = (RadioButton) view
				.findViewById(R.id.RadioButton_hundred_fragment_set_wifi_play);
		autoPlayButton = (RadioButton) view
				.findViewById(R.id.RadioButton_hundred_fragment_set_auto_play);
		noAutoPlayButton = (RadioButton) view
				.findViewById(R.id.RadioButton_hundred_fragment_set_no_auto_play);
		suggestionLayout = (LinearLayout) view
				.findViewById(R.id.LinearLayout_hundred_fragment_set_suggestion);
		clearCacheLayout = (LinearLayout) view
				.findViewById(R.id.LinearLayout_hundred_fragment_set_remove_cach);
		aboutLayout = (LinearLayout) view
				.findViewById(R.id.LinearLayout_hundred_fragment_set_about);
		cacheSizeText = (TextView) view
				.findViewById(R.id.TextView_hundred_fragment_set_cach);
		quitLoginButton = (Button) view
				.findViewById(R.id.Button_fragment_set_quit_login_btn);
		cacheSizeText.setText(getCacheSizeText());
		// The label reflects login state when the view is built; onClick checks it again at click
		// time.
		if (listenerHub.isLoggedIn()) {
			quitLoginButton
					.setText(R.string.hundred_setting_exit_login);
		} else {
			quitLoginButton.setText(R.string.hundred_setting_login);
		}
		suggestionLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		quitLoginButton.setOnClickListener(this);

		// Checked first, so a stored value outside 0 to 2 leaves the wifi option selected.
		wifiPlayButton.setChecked(true);
		draftCountText = (TextView) view
				.findViewById(R.id.TextView_hundred_fragment_more_draftcount);
		switch (autoPlayMode) {
		case 0:
			playModeGroup
					.check(R.id.RadioButton_hundred_fragment_set_wifi_play);
			break;
		case 1:
			playModeGroup
					.check(R.id.RadioButton_hundred_fragment_set_auto_play);
			break;
		case 2:
			playModeGroup
					.check(R.id.RadioButton_hundred_fragment_set_no_auto_play);
			break;
		default:
			break;
		}

		// Attached only after the saved mode is restored, so restoring it does not write the
		// preference again.
		playModeGroup.setOnCheckedChangeListener(new AutoPlayChangeListener(this));
		return view;
	}

	// Cache size in megabytes, rounded to one decimal place.
	private static String getCacheSizeText() {
        long cacheSize = AppContext.getInstance().getResourceManager().getCacheSize();
		// Example: 1,572,864 bytes gives 1.5; adding 0.05 gives 1.55, times 10 is 15.5, and
		// truncation gives 15, which prints as "1.5M".
		float sizeInMB = (cacheSize / (1024f * 1024));
        // Adding 0.05 before truncating rounds a non-negative size to the nearest tenth; 0 bytes
        // gives "0.0M".
        int roundedTenths = (int)((sizeInMB + 0.05) * 10);
		return roundedTenths / 10f + "M";
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued show/dismiss messages so none reaches the dialog after the fragment is
		// destroyed.
		if (dialogHandler != null) {
			dialogHandler.removeMessages(1);
			dialogHandler.removeMessages(2);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listenerHub.removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The portrait is requested only when the user manager holds data.
		if (!AppContext.getInstance().getAccountManager().getUserManager().isEmpty())
			listenerHub.requestPortrait();
	}

	@Override
	public void onHiddenChanged(final boolean hidden) {
		super.onHiddenChanged(hidden);
		// After 500 ms the cache size is read again, but only when the fragment became visible;
		// hidden is captured as final for the runnable.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!hidden) {
					cacheSizeText.setText(getCacheSizeText());
				}
			}
		}, 500);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinearLayout_hundred_fragment_set_suggestion:
			startFragmentForResult(FeedbackFragment.class, null, -1);
			break;

		case R.id.LinearLayout_hundred_fragment_set_remove_cach:
			// In this dialog the confirm action is bound to the negative button and cancel to the
			// positive one; the logout dialog follows the same layout.
			MessageDialog dialog = new MessageDialog(baseActivity);
			dialog.setContentText(R.string.hundred_setting_clear_chache_title);
			dialog.hideTopLine();
			dialog.setNegativeButton(R.string.hundred_setting_confirm,
					new ConfirmClearCacheListener(this, dialog));
			dialog.setPositiveButton(R.string.hundred_cancel,
					new CancelClearCacheListener(this, dialog));
			dialog.show();
			break;

		case R.id.LinearLayout_hundred_fragment_set_about:
			startFragmentForResult(AboutFragment.class, null, -1);
			break;

		case R.id.Button_fragment_set_quit_login_btn:
			// Logged in: ask for confirmation. Logged out: reopen MainActivity with jump_menu 0,
			// broadcast "cn.com.prinofen.finish" and finish this activity once the fragment is
			// attached.
			if (listenerHub.isLoggedIn()) {
				logoutDialog = new MessageDialog(getActivity());
				logoutDialog.setTitle(R.string.hundred_setting_exit_login);
				logoutDialog
						.setContentText(R.string.hundred_setting_logout_title);
				logoutDialog.setPositiveButton(R.string.hundred_cancel,
						new CancelLogoutListener(this));
				logoutDialog.setNegativeButton(
						R.string.hundred_setting_confirm,
						new ConfirmLogoutListener(this));
                AppContext context = AppContext.getInstance();
                // The click-repeat flag on AppContext is true only while show() runs.
                context.setClickRepeat(true);
                if(logoutDialog != null) {
                    logoutDialog.show();
                }
                context.setClickRepeat(false);
			} else {
				// 跳转
				runWhenAttached(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getActivity(),
								MainActivity.class);
						intent.putExtra("jump_menu", 0);
						getActivity().startActivity(intent);
						getActivity()
								.sendBroadcast(
										new Intent("cn.com.prinofen.finish"));
						getActivity().finish();
					}
				});
			}
			break;
		}
	}

	@Override
	public void onTitleClick(int position) {
		switch (position) {
        // Position 0 closes the screen; other positions do nothing.
        case 0:
            finishFragment();
		default:
			break;
		}
	}

	@Override
	public void onStatusChanged(ObserverRegistry source, int id, byte module,
			byte category, Object data) {
		super.onStatusChanged(source, id, module, category, data);
		// Only LoginLogic updates with module 4 are handled. Category 1 shows exitDialog and
		// category 3 only dismisses it. Category 2 dismisses it and then clears the user manager,
		// turns off both share flags, clears search history and restarts MainActivity with
		// jump_menu 1.
		if (source instanceof LoginLogic
				&& module == 4) {
			if (category == 2) {
				// The dismissal is posted through dialogHandler, so it runs on that handler's
				// thread and is skipped if the fragment has lost its activity.
				dialogHandler.obtainMessage(2).sendToTarget();
                AppContext.getInstance().getAccountManager().getUserManager().clear();
                AppContext.getInstance().getAccountManager().getUserManager().reset();
                AppContext.getInstance().getAccountManager().getUserManager().clearAll();
				VideoRecordUtil.setShareBeside(getActivity(), false);
				VideoRecordUtil.setShareWeibo(getActivity(), false);
                SearchHistoryManager sh = new SearchHistoryManager(baseActivity);
                sh.clearHistory();
				Intent intent = new Intent();
				intent.setClass(getActivity(), MainActivity.class);
				intent.putExtra("jump_menu", 1);
				startActivity(intent);
				// The activity is finished only when the fragment is still attached.
				if (getActivity() != null) {
					getActivity().finish();
				}
			} else if (category == 3) {
				dialogHandler.obtainMessage(2).sendToTarget();
			} else if (category == 1) {
				dialogHandler.obtainMessage(1).sendToTarget();
			}
		}

	}
}
