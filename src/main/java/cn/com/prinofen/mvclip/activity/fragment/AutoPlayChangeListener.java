/*
 * Saves the play mode picked in the settings radio group as an int under "auto_play" in the
 * private "mvcp" preferences. The wifi button stores 0, the auto button 1 and the no-auto button
 * 2. SettingsFragment reads the same key, with a default of 0, to restore the checked button.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import cn.com.prinofen.mvclip.R;

/**
 * Holds the fragment only to reach its activity, which supplies the preferences file.
 */
final class AutoPlayChangeListener implements RadioGroup.OnCheckedChangeListener {
	private final SettingsFragment settings;

	AutoPlayChangeListener(SettingsFragment settings) {
		this.settings = settings;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch writes at once with commit(), which saves synchronously on the calling
		// thread. A checked id that matches none of the three buttons leaves the stored value
		// unchanged.
		if (checkedId == R.id.RadioButton_hundred_fragment_set_wifi_play) {

			SharedPreferences preferences = settings.getActivity()
					.getSharedPreferences("mvcp", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("auto_play", 0);
			editor.commit();
		} else if (checkedId == R.id.RadioButton_hundred_fragment_set_auto_play) {

			SharedPreferences preferences = settings.getActivity()
					.getSharedPreferences("mvcp", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("auto_play", 1);
			editor.commit();
		} else if (checkedId == R.id.RadioButton_hundred_fragment_set_no_auto_play) {

			SharedPreferences preferences = settings.getActivity()
					.getSharedPreferences("mvcp", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("auto_play", 2);
			editor.commit();
		}
	}

}
