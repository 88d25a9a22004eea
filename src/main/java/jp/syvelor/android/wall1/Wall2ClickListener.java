/*
 * Opens the PrefWall2 file picker when its preference is clicked, starting it as a new task from
 * the PrefAct application context, and reports the click as handled.
 */
package jp.syvelor.android.wall1;

import android.content.Intent;
import android.preference.Preference;

final class Wall2ClickListener implements Preference.OnPreferenceClickListener {

	final PrefAct activity;

	Wall2ClickListener(PrefAct activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		final Intent intent = new Intent(activity.getApplicationContext(), PrefWall2.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		return true;
	}

}
