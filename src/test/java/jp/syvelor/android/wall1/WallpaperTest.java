/*
 * Runs the wallpaper through WallpaperHost at 1080x1920 and checks the HUD by where its quads are
 * drawn and which atlas cell they show. Slot 2 holds digits, bars and icons and slot 3 the weekday
 * and message rows, placed from xb, top and panel. Device state is fed in through Robolectric as
 * sticky battery broadcasts, telephony signal strengths, Wi-Fi info, StatFs sizes and sensor
 * events, each followed by run so the main looper delivers it before a frame is read. Render and
 * timer threads are checked for pausing while hidden and ending on destroy. The default locale is
 * restored after every test, since one test switches it to Japan.
 */
package jp.syvelor.android.wall1;

import static jp.syvelor.android.wall1.WallpaperHost.at;
import static jp.syvelor.android.wall1.WallpaperHost.frame;
import static jp.syvelor.android.wall1.WallpaperHost.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.microedition.khronos.egl.EGLContext;

/** The wallpaper runs, and its HUD shows the clock and the device's state. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final Locale locale = Locale.getDefault();
	private WallpaperHost host;

	@After
	public void destroy() {
		if (host != null) host.destroy();
		// Restored because japaneseLocaleShowsTheEraLayout changes the JVM's default locale.
		Locale.setDefault(locale);
	}

	private void start() throws Exception {
		prefs.edit().putInt("wall_sprefver", 2).commit();
		host = new WallpaperHost(false);
		host.show(1080, 1920);
		run(300);
		frame(); // the layout is known once a frame is drawn
	}

	private void battery(int level, int temperature, int plugged, int status) throws InterruptedException {
		// Sticky, so an engine started afterwards still receives it when it registers, which
		// batteryPanelShowsLevelTemperatureAndCharge relies on. The level is out of 100 and the
		// temperature in tenths of a degree.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_STATUS, status));
		run(100);
	}

	private void signal(CellSignalStrength strength) throws InterruptedException {
		// Wraps a single cell strength into a SignalStrength.
		signal(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(strength)).build());
	}

	private void signal(SignalStrength strength) throws InterruptedException {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(strength);
		// Gives the main looper 100 ms to deliver the new strength before the test reads
		// DeviceInfo.
		run(100);
	}

	// The layout's left edge, the top panel's top, and the Wi-Fi/storage panel's top (skin 0).
	private static int xb() {
		// Centres the 960-wide layout; for example, a viewWidth of 1080 gives 60.
		return (AppGlobals.viewWidth - 960) / 2;
	}

	private static int top() {
		return (int) (Settings.yoffs * AppGlobals.viewScale);
	}

	private static int panel() {
		// The Wi-Fi and storage panel begins 176 + 58 units below the top panel's top; the battery
		// panel is another 176 below it.
		return top() + 176 + 58;
	}

	private static int atlasX(int slot, int x, int y) throws InterruptedException {
		return at(frame(), slot, x, y).atlasX();
	}

	@Test
	public void drawsWhileVisiblePausesWhileHiddenAndStopsWhenDestroyed() throws Exception {
		start();
		// Taken before hiding so that its end can be checked after destroy.
		Thread renderThread = ReflectionHelpers.getField(host.engine, "renderThread");
		int frames = EGLContext.swaps.get();
		run(500);
		// More than 10 swaps in half a second while visible.
		assertTrue(EGLContext.swaps.get() - frames > 10);

		host.engine.onVisibilityChanged(false);
		// The first 200 ms let the pause take hold; then 500 ms pass with no swap, and the timer
		// leaves fast polling.
		run(200);
		frames = EGLContext.swaps.get();
		run(500);
		assertEquals(frames, EGLContext.swaps.get());
		assertFalse(AppGlobals.timer.fastPolling);

		host.engine.onVisibilityChanged(true);
		run(300);
		assertTrue(EGLContext.swaps.get() > frames);
		assertTrue(AppGlobals.timer.fastPolling);

		// Taken before destroy; host is set to null so @After does not destroy it again.
		Thread timer = AppGlobals.timer;
		host.destroy();
		host = null;
		timer.join(1000);
		assertFalse(renderThread.isAlive());
		assertFalse(timer.isAlive());
	}

	@Test
	public void clockShowsTheTimeWithABlinkingColonAndTheDate() throws Exception {
		start();
		List<WallpaperHost.Draw> frame = frame();
		// Hour digits are 54-unit atlas cells, tens at +40 and ones at +92; 17 h gives 54 and 378.
		assertEquals(DeviceInfo.hh / 10 * 54, at(frame, 2, xb() + 40, top() + 48).atlasX());
		assertEquals(DeviceInfo.hh % 10 * 54, at(frame, 2, xb() + 92, top() + 48).atlasX());
		// The quad at +282, +69 is the one that ecoOnBatteryHidesTheSecondsAndSlowsTheFrames
		// expects to vanish.
		assertNotNull(at(frame, 2, xb() + 282, top() + 69));
		// Year digits are 28-unit cells, thousands at +672 and ones at +732.
		assertEquals(DeviceInfo.year / 1000 * 28, at(frame, 2, xb() + 672, top() + 115).atlasX());
		assertEquals(DeviceInfo.year % 10 * 28, at(frame, 2, xb() + 732, top() + 115).atlasX());
		// The weekday row is at atlasY = dayOfWeek * 40 + 544.
		assertEquals(DeviceInfo.dayOfWeek * 40 + 544, at(frame, 3, xb() + 572, top() + 25).atlasY());
		Set<Float> colon = new HashSet<>();
		// Samples up to 60 frames until both colon alphas, 1 and 0.35, have been seen.
		for (int i = 0; i < 60 && colon.size() < 2; i++) {
			colon.add(at(frame(), 2, xb() + 147, top() + 48).alpha());
		}
		assertEquals(new HashSet<>(Arrays.asList(1f, 0.35f)), colon);
	}

	@Test
	public void japaneseLocaleShowsTheEraLayout() throws Exception {
		Locale.setDefault(Locale.JAPAN);
		start();
		List<WallpaperHost.Draw> frame = frame();
		// Under Locale.JAPAN, the cell at atlas x 720 is drawn at +448, and year - 1988 is shown
		// as two 28-unit digits. The year 2024 gives 36, which is atlas x 84 and 168, and the year
		// at +672, +115 is not drawn.
		assertEquals(720, at(frame, 2, xb() + 448, top() + 32).atlasX());
		assertEquals((DeviceInfo.year - 1988) / 10 * 28, at(frame, 2, xb() + 657, top() + 43).atlasX());
		assertEquals((DeviceInfo.year - 1988) % 10 * 28, at(frame, 2, xb() + 681, top() + 43).atlasX());
		assertNull(at(frame, 2, xb() + 672, top() + 115));
	}

	@Test
	public void batteryPanelShowsLevelTemperatureAndCharge() throws Exception {
		battery(72, 315, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
		start();
		int y2 = panel() + 176;
		List<WallpaperHost.Draw> frame = frame();
		// The bar is level * 480 / 100 units wide: 72 gives 34560 / 100 = 345.
		assertEquals(72 * 480 / 100, Math.round(at(frame, 2, xb() + 323, y2 + 51).width()));
		// 315 shows as 3, 1 and 5 in 26-unit cells, and level 72 as 7 and 2 in 34-unit cells.
		assertEquals(3 * 26, at(frame, 2, xb() + 840, y2 + 18).atlasX());
		assertEquals(26, at(frame, 2, xb() + 861, y2 + 18).atlasX());
		assertEquals(5 * 26, at(frame, 2, xb() + 887, y2 + 18).atlasX());
		assertEquals(7 * 34, at(frame, 2, xb() + 855, y2 + 50).atlasX());
		assertEquals(2 * 34, at(frame, 2, xb() + 883, y2 + 50).atlasX());
		// The icon at +23 uses row 768 while charging on USB; full on AC shows the cell at (0,
		// 768).
		assertEquals(768, at(frame, 2, xb() + 23, y2 + 30).atlasY());

		battery(100, 300, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL);
		WallpaperHost.Draw full = at(frame(), 2, xb() + 23, y2 + 30);
		assertEquals(0, full.atlasX());
		assertEquals(768, full.atlasY());
	}

	@Test
	public void batteryBarColourChangesAt85And60And40And25() throws Exception {
		start();
		// Pairs of level and the bar's atlasY. Each band holds its lower bound, 85, 60, 40 and 25,
		// and each step down is 32 units lower: 688, 656, 624, 592, 560.
		int[][] bands = { { 85, 688 }, { 84, 656 }, { 60, 656 }, { 59, 624 }, { 40, 624 }, { 39, 592 }, { 25, 592 }, { 24, 560 } };
		for (int[] band : bands) {
			battery(band[0], 300, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
			assertEquals("level " + band[0], band[1], at(frame(), 2, xb() + 323, panel() + 176 + 51).atlasY());
		}
	}

	@Test
	public void lowBatteryMessageShowsAt29WhileNotChargingAndClearsAt32() throws Exception {
		// message is static, so it is reset to -1 so that no earlier test's message carries over.
		ReflectionHelpers.setStaticField(HudRenderer.class, "message", -1);
		start();
		int strip = top() + 176 + 11;
		// Not shown at 30, shown at 29 in row 4 * 40, still shown at 31, and gone at 32.
		battery(30, 300, 0, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
		assertNull(at(frame(), 3, xb() + 228, strip));
		battery(29, 300, 0, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
		assertEquals(4 * 40, at(frame(), 3, xb() + 228, strip).atlasY());
		battery(31, 300, 0, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
		assertNotNull(at(frame(), 3, xb() + 228, strip));
		battery(32, 300, 0, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
		assertNull(at(frame(), 3, xb() + 228, strip));
	}

	@Test
	public void networkPanelShowsWifiAndMobileBars() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(-75);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		start();
		signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-83).build());
		// A little over a second passes before the frame is read.
		run(1100);
		List<WallpaperHost.Draw> frame = frame();
		// 3 is WifiManager.WIFI_STATE_ENABLED.
		assertEquals(3, DeviceInfo.wifi);
		assertEquals(0, at(frame, 2, xb() + 136, panel() + 23).atlasX());
		// Robolectric's calculateSignalLevel(-75, 20) gives 19, which is 8 bars.
		assertEquals(8 * 20, Math.round(at(frame, 2, xb() + 214, panel() + 27).width()));
		// Bars are 20 units each: Wi-Fi shows 8 at +27, and GSM at -83 dBm shows 7 at +102.
		assertEquals(7 * 20, Math.round(at(frame, 2, xb() + 214, panel() + 102).width()));
		assertEquals(0, at(frame, 2, xb() + 136, panel() + 98).atlasX());
	}

	@Test
	public void mobileBarsComeFromGsmAsuCdmaDbmOrTheTextForm() throws Exception {
		start();
		// GSM ASU is (dBm + 113) / 2, so -113 + 2 * 11 is ASU 11, which gives 5 bars read directly
		// rather than from text.
		signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-113 + 2 * 11).build());
		assertEquals(5, DeviceInfo.signalBars);
		assertEquals(0, DeviceInfo.signalFromText);
		// A CDMA reading of -82 dBm also gives 5 bars.
		signal(new SignalStrength() {
			@Override public boolean isGsm() { return false; }
			@Override public int getCdmaDbm() { return -82; }
		});
		assertEquals(5, DeviceInfo.signalBars);
		// GSM strength 99 is the unknown value, so the bars come from the object's text form: 3
		// bars, signalFromText 1, and the mobile icon at atlas x 80.
		signal(new SignalStrength() {
			@Override public boolean isGsm() { return true; }
			@Override public int getGsmSignalStrength() { return 99; }
			@Override public String toString() { return "SignalStrength: 99 0 -120 -160 -120 -1 -1 28 -100 -1"; }
		});
		assertEquals(3, DeviceInfo.signalBars);
		assertEquals(1, DeviceInfo.signalFromText);
		assertEquals(80, at(frame(), 2, xb() + 136, panel() + 98).atlasX());
	}

	@Test
	public void storagePanelShowsInternalAndExternalTotalAndUsed() throws Exception {
		// 256 blocks of 4096 bytes are one MB: internal 16000 MB, 4000 free; external 32000 MB, 24000 free.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 16000 * 256, 4000 * 256, 4000 * 256);
		ShadowStatFs.registerStats(DeviceInfo.getExternalStoragePath(), 32000 * 256, 24000 * 256, 24000 * 256);
		start();
		List<WallpaperHost.Draw> frame = frame();
		// A full bar is 400 units. Internal use is 12000 of 16000 MB, 75 %, so 300 units, with 7
		// and 5 at +818 and +835; external use is 8000 of 32000 MB, 25 %, so 100 units, with 2 at
		// +818.
		assertEquals(300, Math.round(at(frame, 2, xb() + 518, panel() + 64).width()));
		assertEquals(7 * 22, at(frame, 2, xb() + 818, panel() + 23).atlasX());
		assertEquals(5 * 22, at(frame, 2, xb() + 835, panel() + 23).atlasX());
		assertEquals(6 * 22, at(frame, 2, xb() + 665, panel() + 23).atlasX());
		assertEquals(2 * 22, at(frame, 2, xb() + 541, panel() + 23).atlasX());
		assertEquals(100, Math.round(at(frame, 2, xb() + 518, panel() + 139).width()));
		assertEquals(2 * 22, at(frame, 2, xb() + 818, panel() + 98).atlasX());
		assertEquals(3 * 22, at(frame, 2, xb() + 648, panel() + 98).atlasX());
		assertEquals(8 * 22, at(frame, 2, xb() + 541, panel() + 98).atlasX());
	}

	@Test
	public void noExternalPanelWhenExternalStorageIsTheInternalOne() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 16000 * 256, 4000 * 256, 4000 * 256);
		// Identical stats on both paths count as one storage, so only the internal bar is drawn.
		ShadowStatFs.registerStats(DeviceInfo.getExternalStoragePath(), 16000 * 256, 4000 * 256, 4000 * 256);
		start();
		List<WallpaperHost.Draw> frame = frame();
		assertNotNull(at(frame, 2, xb() + 518, panel() + 64));
		assertNull(at(frame, 2, xb() + 518, panel() + 139));
	}

	private void tapWifiButton() throws InterruptedException {
		// The button's point in layout units is divided by viewScale to give the touch position.
		float x = (xb() + 70) / AppGlobals.viewScale, y = (panel() + 50) / AppGlobals.viewScale;
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		// Down and up are 150 ms apart, then 1.5 s pass for the switch and the HUD to follow.
		run(150);
		host.touch(MotionEvent.ACTION_UP, x, y);
		run(1500);
	}

	@Test
	public void wifiButtonTurnsWifiOffAndOnWhenTheSettingIsOn() throws Exception {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		start();
		int strip = top() + 176 + 11;
		tapWifiButton();
		// With the wifi setting off, a tap leaves Wi-Fi enabled.
		assertTrue(wifi.isWifiEnabled());

		prefs.edit().putBoolean("wifi", true).commit();
		tapWifiButton();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(WifiManager.WIFI_STATE_DISABLED, DeviceInfo.wifi);
		// The message strip shows row 3 * 40 after switching off and row 2 * 40 after switching
		// back on.
		assertEquals(3 * 40, at(frame(), 3, xb() + 228, strip).atlasY());

		tapWifiButton();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(2 * 40, at(frame(), 3, xb() + 228, strip).atlasY());
	}

	@Test
	public void compassNeedleTurnsWithTheAzimuthWhenTheSettingIsOn() throws Exception {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		prefs.edit().putBoolean("angle", true).commit();
		start();
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 90, 0, 0 }).build());
		// values[0] is the orientation sensor's azimuth; 90 gives a glRotatef of 270, which is 360
		// - 90.
		assertEquals(270f, rotation(), 0.001f);

		prefs.edit().putBoolean("angle", false).commit();
		run(100);
		// Null means the frame made no glRotatef call, so the needle is not turned.
		assertNull(rotation());
	}

	private static Float rotation() throws InterruptedException {
		for (Object[] call : WallpaperHost.frameCalls()) {
			if (call[0].equals("glRotatef")) return (Float) call[1];
		}
		return null;
	}

	@Test
	public void ecoOnBatteryHidesTheSecondsAndSlowsTheFrames() throws Exception {
		// eco "2" on a discharging battery hides the quad at +282, +69 and keeps swaps under 6 in
		// 2 s; plugging in AC brings the quad back.
		prefs.edit().putString("eco", "2").commit();
		battery(80, 300, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		start();
		assertNull(at(frame(), 2, xb() + 282, top() + 69));
		int frames = EGLContext.swaps.get();
		run(2000);
		assertTrue(EGLContext.swaps.get() - frames < 6);

		battery(80, 300, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
		assertNotNull(at(frame(), 2, xb() + 282, top() + 69));
	}
}
