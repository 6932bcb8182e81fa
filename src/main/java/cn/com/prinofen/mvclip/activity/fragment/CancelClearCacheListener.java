/*
 * Closes the clear-cache confirmation dialog without clearing anything; SettingsFragment builds
 * one of these for each dialog it shows.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.view.View;

import cn.com.prinofen.mvclip.control.MessageDialog;

final class CancelClearCacheListener implements View.OnClickListener {
	private final SettingsFragment settings;
	private final MessageDialog dialog;

	CancelClearCacheListener(SettingsFragment settings, MessageDialog dialog) {
		this.settings = settings;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View view) {
		dialog.dismiss();
	}
}
