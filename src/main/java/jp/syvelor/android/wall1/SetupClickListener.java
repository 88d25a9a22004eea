package jp.syvelor.android.wall1;

import android.preference.Preference;

final class SetupClickListener implements Preference.OnPreferenceClickListener {

	final PrefAct activity;

	SetupClickListener(PrefAct activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Opens the alarm-1 time dialog.
		activity.showAlarm1Dialog();
		return true;
	}

}
