/*
 * Starts logout through the fragment's listener hub and closes the logout dialog.
 * SettingsFragment.onStatusChanged handles the LoginLogic updates that follow.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.view.View;

final class ConfirmLogoutListener implements View.OnClickListener {
	private final SettingsFragment settings;

	ConfirmLogoutListener(SettingsFragment settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		settings.listenerHub.logoutSafely();
		settings.logoutDialog.dismiss();
	}
}
