/*
 * Sends a click on its settings entry to the owning PrefAct and returns true, so the click counts
 * as handled.
 */
package jp.syvelor.android.wall1;

import android.preference.Preference;

final class Alarm2DialogClickListener implements Preference.OnPreferenceClickListener {

	final PrefAct activity;

	Alarm2DialogClickListener(PrefAct activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Opens the alarm-2 time dialog.
		activity.showAlarm2Dialog();
		return true;
	}

}
