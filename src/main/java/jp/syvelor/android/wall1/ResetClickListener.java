package jp.syvelor.android.wall1;

import android.preference.Preference;

final class ResetClickListener implements Preference.OnPreferenceClickListener {

	final PrefAct activity;

	ResetClickListener(PrefAct activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Opens the alarm-2 time dialog.
		activity.showAlarm2Dialog();
		return true;
	}

}
