/*
 * Reacts to each settings change in PrefAct's preferences. For an alarm hour, minute or on/off
 * key, it finds the next matching clock minute, shows a toast with the time left if the alarm is
 * on, stores the absolute minute in alarmNtime and retitles the alarm entry. Music, wallpaper-file
 * and wallpaper-kind keys only refresh preference titles or summaries. The key checks are
 * independent, so each change can run more than one block.
 */
package jp.syvelor.android.wall1;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.Toast;

import java.util.Calendar;

final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final PrefAct activity;

	PrefChangeListener(PrefAct activity) {
		this.activity = activity;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		long baseTime    = 0;
		int  targetHour  = 0;
		int  targetMin   = 0;
		int  targetTemp  = 0;
		int  difference  = 0;
		long newTime     = 0;
		String hoursUnit      = new String();
		String timeLeftPrefix = new String();
		String minutesUnit    = new String();
		final Calendar cal = Calendar.getInstance();
		final int h = cal.get(Calendar.HOUR_OF_DAY);
		final int m = cal.get(Calendar.MINUTE);
		// Minutes since local midnight, e.g. 23:30 gives 1410.
		final int localTime = h * 60 + m;

		// Whole minutes since the epoch. Adding the minute difference later gives the absolute
		// minute when the alarm fires.
		baseTime = System.currentTimeMillis() / 60000;
		timeLeftPrefix = activity.resources.getString(R.string.f_alm_01);
		hoursUnit      = activity.resources.getString(R.string.f_alm_02);
		minutesUnit    = activity.resources.getString(R.string.f_alm_03);

		// The on/off key also recomputes, so enabling an alarm refreshes its stored time.
		if (key.equals("alarm1h") || key.equals("alarm1m") || key.equals("alarm1")) {

			targetHour = prefs.getInt("alarm1h", 0);
			targetMin  = prefs.getInt("alarm1m", 0);
			targetTemp = targetHour * 60 + targetMin;

			// A time earlier today moves to tomorrow, e.g. target 07:00 (420) at 23:30 (1410)
			// becomes 1860, which is 450 minutes ahead.
			if (targetTemp < localTime)
				targetTemp = targetTemp + 24 * 60;
			// A target within the next two minutes, the current minute included, also moves a day
			// ahead.
			if (targetTemp >= localTime && targetTemp < localTime + 2)
				targetTemp = targetTemp + 24 * 60;
			if (prefs.getBoolean("alarm1", false)) {
				if (targetTemp >= localTime && targetTemp < localTime + 2) {
					Toast.makeText(activity.context, activity.resources.getString(R.string.f_alm_past), Toast.LENGTH_LONG).show();
				} else {
					// Remaining minutes split into hours and minutes, e.g. 450 shows the prefix,
					// then 7, the hour unit, 30 and the minute unit.
					Toast.makeText(activity.context, timeLeftPrefix + (targetTemp - localTime) / 60 + hoursUnit + (targetTemp - localTime) % 60 + minutesUnit, Toast.LENGTH_LONG).show();
				}
			}

			difference = targetTemp - localTime;
			// With the example above, alarm1time becomes baseTime + 450.
			newTime = difference + baseTime;

			SharedPreferences.Editor editor = activity.prefs.edit();
			editor.putLong("alarm1time", newTime);
			editor.commit();

			final Preference alarm1Pref = activity.findPreference("alarm1x");
			alarm1Pref.setTitle(activity.alarmPrefix + WallSlideshow.formatTwoDigits(targetHour) + ":" + WallSlideshow.formatTwoDigits(targetMin));

		}

		// Same calculation as alarm 1, stored in alarm2time and shown on alarm2x.
		if (key.equals("alarm2h") || key.equals("alarm2m") || key.equals("alarm2")) {

			targetHour = prefs.getInt("alarm2h", 0);
			targetMin  = prefs.getInt("alarm2m", 0);
			targetTemp = targetHour * 60 + targetMin;

			if (targetTemp < localTime)
				targetTemp = targetTemp + 24 * 60;
			if (targetTemp >= localTime && targetTemp < localTime + 2)
				targetTemp = targetTemp + 24 * 60;
			if (prefs.getBoolean("alarm2", false)) {
				if (targetTemp >= localTime && targetTemp < localTime + 2) {
					Toast.makeText(activity.context, activity.resources.getString(R.string.f_alm_past), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(activity.context, timeLeftPrefix + (targetTemp - localTime) / 60 + hoursUnit + (targetTemp - localTime) % 60 + minutesUnit, Toast.LENGTH_LONG).show();
				}
			}

			difference = targetTemp - localTime;
			newTime = difference + baseTime;

			SharedPreferences.Editor editor = activity.prefs.edit();
			editor.putLong("alarm2time", newTime);
			editor.commit();

			final Preference alarm2Pref = activity.findPreference("alarm2x");
			alarm2Pref.setTitle(activity.alarmPrefix + WallSlideshow.formatTwoDigits(targetHour) + ":" + WallSlideshow.formatTwoDigits(targetMin));

		}

		// A missing value shows as Default after the note symbol.
		if (key.equals("alarm1bgm")) {
			Preference pref = activity.findPreference("alarm1g");
			pref.setTitle("　♪" + prefs.getString("alarm1bgm", "Default"));
		}

		if (key.equals("alarm2bgm")) {
			Preference pref = activity.findPreference("alarm2g");
			pref.setTitle("　♪" + prefs.getString("alarm2bgm", "Default"));
		}

		if (key.equals("wall1tex")) {
			Preference pref = activity.findPreference("wall1tex");
			// The summary falls back to noSelectText while no file is stored.
			pref.setSummary(prefs.getString("wall1tex", activity.noSelectText));
		}

		if (key.equals("wall2tex")) {
			Preference pref = activity.findPreference("wall2tex");
			pref.setSummary(prefs.getString("wall2tex", activity.noSelectText));
		}

		// Either kind key refreshes the summaries through the same updateWallSummaries call.
		if (key.equals("wall1kind")) {
			activity.updateWallSummaries();
		}

		if (key.equals("wall2kind")) {
			activity.updateWallSummaries();
		}

	}

}
