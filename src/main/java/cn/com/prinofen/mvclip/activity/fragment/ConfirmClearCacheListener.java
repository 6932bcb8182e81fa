/*
 * Handles the confirm button of the clear-cache dialog. When external storage is not mounted it
 * shows a toast and clears nothing. Otherwise it shows a loading dialog and queues a
 * ClearCacheTask on the shared thread pool, and that task dismisses the loading dialog when it
 * finishes. The confirmation dialog is closed in both cases.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.os.Environment;
import android.view.View;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.MessageDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;

final class ConfirmClearCacheListener implements View.OnClickListener {
	private final SettingsFragment settings;
	private final MessageDialog dialog;

	ConfirmClearCacheListener(SettingsFragment settings, MessageDialog dialog) {
		this.settings = settings;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View view) {
		// Compares the storage state with MEDIA_MOUNTED.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showResource(settings.getActivity(),
					R.string.hundred_setting_clear_chache_sd_memory);
		} else {
			LoadingDialog loadingDialog = new LoadingDialog(settings.getActivity());
			loadingDialog.show();
			AppContext.getInstance().getThreadPool()
				.execute(new ClearCacheTask(settings, loadingDialog));
		}
		// Runs after either branch, so the confirmation closes even when clearing was refused.
		dialog.dismiss();
	}
}
