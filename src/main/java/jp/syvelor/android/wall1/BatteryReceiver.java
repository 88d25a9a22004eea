/*
 * Turns battery-changed broadcasts into the static DeviceInfo fields. Temperature is copied as
 * reported, and level becomes a percentage. Plug source and charge status are recoded into small
 * integers. Any extra that is missing counts as 0.
 */
package jp.syvelor.android.wall1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class BatteryReceiver extends BroadcastReceiver {

	BatteryReceiver() {
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		// Any other action leaves every DeviceInfo field unchanged.
		if (!(action.equals(Intent.ACTION_BATTERY_CHANGED))) {
			return;
		}

		final int status =  intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		final int scale =   intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		final int level =   intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		final int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		DeviceInfo.batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

		if (scale > 0) {
			// Integer percentage, e.g. level 45 on scale 200 gives 4500 / 200 = 22. A missing or
			// zero scale gives 0 and avoids dividing by zero.
			DeviceInfo.batteryLevel = (100 * level) / scale;
		} else {
			DeviceInfo.batteryLevel = 0;
		}

		// Recoded as 1 for AC, 2 for USB and 0 for anything else, including unplugged.
		switch (plugged) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			DeviceInfo.batteryPlugged = 1;
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			DeviceInfo.batteryPlugged = 2;
			break;
		default:
			DeviceInfo.batteryPlugged = 0;
			break;
		}

		// Recoded as 0 unknown, 1 charging, 2 discharging, 3 not charging, 4 full. A status
		// outside these cases keeps the previous value.
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			DeviceInfo.batteryStatus = 1;
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			DeviceInfo.batteryStatus = 4;
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			DeviceInfo.batteryStatus = 3;
			break;
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			DeviceInfo.batteryStatus = 0;
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			DeviceInfo.batteryStatus = 2;
			break;
		}

	}

}
