/*
 * Opens PrefAct under Robolectric and checks what it writes to the default preferences and what it
 * shows. The tests cover first-run defaults, every list and checkbox as read back by
 * Settings.loadSettings, the alarm's TimePickerDialog and the fire time it stores, the refresh
 * item and the link items. click taps a preference and idles the main looper, so dialogs, toasts
 * and listeners have run before a test reads their effect. pick sets a time relative to the
 * current minute and returns the stored fire time as minutes from now, which is how the day
 * roll-over is checked.
 */
package jp.syvelor.android.wall1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private PrefAct open() {
		// setup runs create, start and resume, so the preference screen exists for findPreference.
		return Robolectric.buildActivity(PrefAct.class).setup().get();
	}

	private static void click(PrefAct activity, String key) {
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstRunWritesTheDefaultsAndEverySettingCanBeSet() {
		PrefAct activity = open();
		assertEquals(2, prefs.getInt("wall_sprefver", 0));
		assertEquals("Alarm 00:00", activity.findPreference("alarm1x").getTitle());
		assertEquals("　♪Default", activity.findPreference("alarm2g").getTitle());
		assertEquals("　→ Skin background", activity.findPreference("wall1kind").getSummary());
		assertFalse(activity.findPreference("wall1tex").isEnabled());

		// Every choice of the last entry, and every box ticked, as a user would.
		String[] lists = { "skin", "semi", "semi2", "size1", "size2", "lpages", "yoffs", "deckview", "eco", "wall1kind", "wall2kind" };
		for (String key : lists) {
			ListPreference list = (ListPreference) activity.findPreference(key);
			// Sets each list to its last entry value, the highest choice a user can make.
			list.setValue(list.getEntryValues()[list.getEntryValues().length - 1].toString());
		}
		for (String key : new String[] { "angle", "wifi", "alarm1", "alarm2", "alarm1loop", "alarm2loop" }) {
			((CheckBoxPreference) activity.findPreference(key)).setChecked(true);
		}
		// Lets the change listeners run before Settings reads the values back.
		shadowOf(Looper.getMainLooper()).idle();
		// AppGlobals.resources is set before loadSettings is called, since no engine has run in
		// this test.
		AppGlobals.resources = app.getResources();
		Settings.loadSettings(prefs);
		assertEquals(3, Settings.skin);
		assertEquals(4, Settings.semi);
		// semi2 holds an index into OPACITY_LEVELS; the last choice gives 0.36.
		assertEquals(0.36f, AppGlobals.OPACITY_LEVELS[Settings.semi2], 0);
		assertEquals(4, Settings.size1);
		assertEquals(4, Settings.size2);
		assertEquals(7, Settings.lpages);
		assertEquals(228, Settings.yoffs);
		assertEquals(5, Settings.deckview);
		assertEquals(2, Settings.eco);
		assertEquals(2, Settings.wall1Kind);
		assertEquals(2, Settings.wall2Kind);
		assertTrue(Settings.angleEnabled && Settings.wifiEnabled && Settings.alarm1On && Settings.alarm2On
				&& Settings.alarm1Loop && Settings.alarm2Loop);
		// Drawables s000w to s003w exist for skins 0 to 3, including the last skin, 3.
		for (int skin = 0; skin <= 3; skin++) {
			assertNotEquals(0, app.getResources().getIdentifier("s00" + skin + "w", "drawable", app.getPackageName()));
		}
		// After wall2kind's last choice, the image item is enabled and reads Not selected, since
		// no path has been stored.
		assertEquals("　→ Image", activity.findPreference("wall2kind").getSummary());
		assertTrue(activity.findPreference("wall2tex").isEnabled());
		assertEquals("Not selected", activity.findPreference("wall2tex").getSummary());
	}

	/** Picks the time in alarm 1's picker and gives the minutes to the fire time that it stored. */
	private long pick(PrefAct activity, int minutesFromNow) throws InterruptedException {
		// Away from a minute's end, so that the minute this test reads is the listener's too.
		if (Calendar.getInstance().get(Calendar.SECOND) > 57) Thread.sleep(3000);
		Calendar now = Calendar.getInstance();
		// Minutes since midnight plus the offset, wrapped into 0..1439. Adding 1440 first keeps
		// negative offsets positive: 00:30 with -60 gives (30 - 60 + 1440) % 1440 = 1410, which is
		// 23:30.
		int target = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutesFromNow + 1440) % 1440;
		click(activity, "alarm1x");
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(target / 60, target % 60);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(target / 60, prefs.getInt("alarm1h", -1));
		assertEquals(String.format("Alarm %02d:%02d", target / 60, target % 60), activity.findPreference("alarm1x").getTitle());
		// alarm1time is compared in minutes since the epoch, so subtracting the current minute
		// gives how far ahead the fire time lies.
		return prefs.getLong("alarm1time", 0) - System.currentTimeMillis() / 60000;
	}

	@Test
	public void alarmItemOpensA24HourPickerAtTheStoredTimeAndThePickSetsTheFireTime() throws Exception {
		prefs.edit().putInt("wall_sprefver", 2).putBoolean("alarm1", true).putInt("alarm1h", 7).putInt("alarm1m", 30).commit();
		PrefAct activity = open();
		click(activity, "alarm1x");
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The dialog opens at the stored 7:30, in 24-hour view.
		assertEquals(7, shadowOf(dialog).getHourOfDay());
		assertEquals(30, shadowOf(dialog).getMinute());
		assertTrue(shadowOf(dialog).getIs24HourView());
		// 125 minutes ahead is stored as it is, and the toast shows 2 h 5 min.
		assertEquals(125, pick(activity, 125));
		assertEquals("Alarm in 2 h 5 min", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fireTimeMovesADayOnForAnEarlierTimeOrOneWithinTwoMinutesAndToastsOnlyWhenOn() throws Exception {
		prefs.edit().putInt("wall_sprefver", 2).commit();
		PrefAct activity = open();
		// An hour earlier rolls to tomorrow, 1440 - 60 = 1380. One minute ahead also rolls over, 1
		// + 1440 = 1441. Two minutes ahead stays at 2.
		assertEquals(1380, pick(activity, -60));
		assertEquals(1441, pick(activity, 1));
		assertEquals(2, pick(activity, 2));
		// With alarm1 off, no pick shows a toast; turning it on shows one for the stored fire
		// time.
		assertNull(ShadowToast.getLatestToast());
		prefs.edit().putBoolean("alarm1", true).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Alarm in 0 h 2 min", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshStoresANewRandomValueAndClosesTheSettings() {
		PrefAct activity = open();
		click(activity, "refresh");
		// The stored value differs from the default 0, and the activity is finishing.
		assertNotEquals(0, prefs.getInt("refresh", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksOpenTheirPages() {
		PrefAct activity = open();
		// Each link item starts a view intent for its own page, as a new task.
		for (String key : new String[] { "move01", "move02", "advertise" }) {
			click(activity, key);
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("https://example.com/" + key, intent.getDataString());
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
		}
	}
}
