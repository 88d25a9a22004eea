/*
 * Opens the PrefAlarm2 screen when its preference is clicked, starting it as a new task from the
 * PrefAct application context, and reports the click as handled by returning true.
 */
package jp.syvelor.android.wall1;

import android.content.Intent;
import android.preference.Preference;

final class Alarm2ClickListener implements Preference.OnPreferenceClickListener {

	final PrefAct activity;

	Alarm2ClickListener(PrefAct activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		final Intent intent = new Intent(activity.getApplicationContext(), PrefAlarm2.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		return true;
	}

}
