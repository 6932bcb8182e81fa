package cn.com.prinofen.mvclip.activity.fragment;

import android.view.View;

/**
 * Dismisses the logout dialog without logging out.
 */
final class CancelLogoutListener implements View.OnClickListener {
	private final SettingsFragment settings;

	CancelLogoutListener(SettingsFragment settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		// Reads the field when clicked, so it closes whichever dialog SettingsFragment created
		// last.
		settings.logoutDialog.dismiss();
	}
}
