/*
 * Clears cached app state on a thread-pool thread, then moves back to the fragment's handler to
 * update the screen. ConfirmClearCacheListener creates it and hands over a loading dialog that
 * this task dismisses.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import com.renrelor.api.PriorityTask;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;

final class ClearCacheTask extends PriorityTask {
	private final SettingsFragment settings;
	private final LoadingDialog dialog;

    ClearCacheTask(SettingsFragment settings, LoadingDialog dialog) {
		// Passes priority 1 to PriorityTask.
		super(1);
        this.settings = settings;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
        AppContext.getInstance().getAccountManager().getAppStateHandler().clear();
		// Dialog, toast and text view are touched only inside this posted runnable, so the UI work
		// runs on the handler's thread and not on the pool thread.
		settings.getHandler().post(new Runnable() {
			@Override
			public final void run() {
				dialog.dismiss();
				ToastUtil.showResourceWithIcon(settings.getActivity(),
						R.string.hundred_setting_clear_chache_success, R.drawable.toast_success);
				// Matches what getCacheSizeText gives for 0 bytes, so the cache size is not read
				// again after clearing.
				settings.cacheSizeText.setText("0.0M");
			}
		});
	}
}
