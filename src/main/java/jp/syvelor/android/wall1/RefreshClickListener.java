/*
 * On click, it reseeds PrefAct's shared Random from the clock. It stores a new value from 0 to
 * 1048575 under "refresh", commits it and closes the settings activity.
 */
package jp.syvelor.android.wall1;

import android.content.SharedPreferences;
import android.preference.Preference;

final class RefreshClickListener implements Preference.OnPreferenceClickListener {

	final PrefAct activity;

	RefreshClickListener(PrefAct activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		activity.random.setSeed(System.currentTimeMillis());
		final SharedPreferences.Editor editor = activity.prefs.edit();
		editor.putInt("refresh", activity.random.nextInt(1048576));
		editor.commit();
		activity.finish();
		return true;
	}

}
