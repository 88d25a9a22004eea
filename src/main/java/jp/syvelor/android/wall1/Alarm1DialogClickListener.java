/*
 * Sends a click on its settings entry to the owning PrefAct and returns true, so the click counts
 * as handled.
 */
package jp.syvelor.android.wall1;

import android.preference.Preference;

final class Alarm1DialogClickListener implements Preference.OnPreferenceClickListener {

	final PrefAct activity;

	Alarm1DialogClickListener(PrefAct activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Opens the alarm-1 time dialog.
		activity.showAlarm1Dialog();
		return true;
	}

}
