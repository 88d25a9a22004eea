/*
 * Handles a click on a settings entry by opening a web address, read from the activity's
 * resources, with a view intent.
 */
package jp.syvelor.android.wall1;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the first link's page in a browser. The address is the string resource move01_url.
 */
final class Move01ClickListener implements Preference.OnPreferenceClickListener {

	final PrefAct activity;

	Move01ClickListener(PrefAct activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.resources.getString(R.string.move01_url)));
		// The page opens in a new task instead of the settings activity's task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		// Returning true marks the click as handled.
		return true;
	}

}
