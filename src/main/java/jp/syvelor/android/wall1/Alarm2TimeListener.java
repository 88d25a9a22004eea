/*
 * Saves a time picked in a TimePickerDialog as the alarm2h and alarm2m ints, commits them, and
 * then has PrefAct refresh its alarm titles.
 */
package jp.syvelor.android.wall1;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.widget.TimePicker;

final class Alarm2TimeListener implements TimePickerDialog.OnTimeSetListener {

	final PrefAct activity;

	Alarm2TimeListener(PrefAct activity) {
		this.activity = activity;
	}

	@Override
	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		final SharedPreferences.Editor editor = activity.prefs.edit();
		editor.putInt("alarm2h", hourOfDay);
		editor.putInt("alarm2m", minute);
		editor.commit();
		// Runs after the commit so that the titles read the hour and minute just saved.
		activity.updateAlarmTitles();
	}

}
