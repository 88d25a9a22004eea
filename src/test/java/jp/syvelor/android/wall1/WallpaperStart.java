/*
 * Runs the wallpaper for watching rather than checking, with no assertions. It registers storage
 * sizes, a sticky battery broadcast, a Wi-Fi connection and a GSM signal with Robolectric, starts
 * the wallpaper through WallpaperHost, and prints DeviceInfo's values once a second for five
 * seconds with the swap count. It then destroys the host and waits up to a second for the
 * AppGlobals timer thread, printing whether it ended. Last, it resolves the settings activity from
 * the wallpaper service's meta-data through WallpaperInfo and prints the preference tree: groups
 * in brackets, items with key, title, summary and a disabled mark.
 */
package jp.syvelor.android.wall1;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.service.wallpaper.WallpaperService;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Starts the wallpaper as the wallpaper host does, on a device with a battery, storage, Wi-Fi and
 * a mobile signal, and prints what the HUD reads each second; then hides and stops it, and opens
 * its settings as the wallpaper picker's settings button does, printing their items.
 * Run: mvn -q test -Dtest=WallpaperStart
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The device: 16 GB internal storage, 32 GB external, a battery, Wi-Fi and a GSM signal.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 3906250, 1000000, 1000000);
		ShadowStatFs.registerStats(DeviceInfo.getExternalStoragePath(), 7812500, 5000000, 5000000);
		// Level 72 of a scale of 100. The temperature is in tenths of a degree and prints below as
		// 31.2 C.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 72).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setRssi(-60);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

		WallpaperHost host = new WallpaperHost(false);
		host.show(1080, 1920);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(
				SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
						CellSignalStrengthGsmBuilder.newBuilder().setRssi(-83).build())).build());
		// Each line comes after a real second of main-looper time, so the clock and device values
		// can change between lines; "used" is size minus free.
		for (int second = 1; second <= 5; second++) {
			WallpaperHost.run(1000);
			System.out.printf("%d-%02d-%02d (day %d) %02d:%02d:%02d | battery %d%% %d.%d C plugged %d status %d"
					+ " | wifi state %d, %d bars | mobile %d bars | data %d/%d MB used, external %d/%d MB used"
					+ " | %d frames%n",
					DeviceInfo.year, DeviceInfo.month, DeviceInfo.date, DeviceInfo.dayOfWeek, DeviceInfo.hh,
					DeviceInfo.mm, DeviceInfo.ss, DeviceInfo.batteryLevel, DeviceInfo.batteryTemperature / 10,
					DeviceInfo.batteryTemperature % 10, DeviceInfo.batteryPlugged, DeviceInfo.batteryStatus,
					DeviceInfo.wifi, DeviceInfo.wifiBars, DeviceInfo.signalBars,
					DeviceInfo.intSize - DeviceInfo.intFree, DeviceInfo.intSize,
					DeviceInfo.extSize - DeviceInfo.extFree, DeviceInfo.extSize, EGLContext.swaps.get());
		}
		// The thread is kept before destroy so it can still be joined after the host is gone.
		Thread timer = AppGlobals.timer;
		host.destroy();
		// join(1000) returns after a second at most, so a timer that does not stop shows as still
		// running instead of blocking the run.
		timer.join(1000);
		System.out.println("stopped: timer " + (timer.isAlive() ? "still running" : "ended")
				+ ", frames " + EGLContext.swaps.get());

		// The picker's settings button starts the settingsActivity of the wallpaper's meta-data.
		WallpaperInfo wallpaper = new WallpaperInfo(context, context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
		// The activity named by getSettingsActivity is built and set up as a PreferenceActivity.
		PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(
				Class.forName(wallpaper.getSettingsActivity()).asSubclass(PreferenceActivity.class)).setup().get();
		System.out.println("settings " + wallpaper.getSettingsActivity() + ":");
		print(settings.getPreferenceScreen(), "");
	}

	private static void print(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference item = group.getPreference(i);
			// Groups print their title in brackets and recurse with two more spaces of indent.
			if (item instanceof PreferenceGroup) {
				System.out.println(indent + "[" + item.getTitle() + "]");
				print((PreferenceGroup) item, indent + "  ");
			} else {
				System.out.println(indent + item.getKey() + ": " + item.getTitle()
						+ (item.getSummary() != null ? " | " + item.getSummary() : "") + (item.isEnabled() ? "" : " (disabled)"));
			}
		}
	}
}
