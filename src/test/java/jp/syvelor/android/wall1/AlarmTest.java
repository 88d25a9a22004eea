/*
 * Runs the wallpaper under Robolectric through WallpaperHost with two alarms due in the current
 * minute. It checks which sources the MediaPlayers started by BgmPlayer hold, how the alarm
 * preferences are rewritten, and which clock digits are drawn from texture slot 9. It then checks
 * stopping by timeout and by tap, and the fall back to the built-in tone. Preferences are written
 * before the host is created, and destroy tears the host down after each test.
 */
package jp.syvelor.android.wall1;

import static jp.syvelor.android.wall1.WallpaperHost.frame;
import static jp.syvelor.android.wall1.WallpaperHost.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Alarms ring in the running wallpaper, show the time and stop. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private WallpaperHost host;

	@After
	public void destroy() {
		if (host != null) host.destroy();
	}

	/** The current minute since the epoch, once at least 5 s of the alarms' 45 s window are left. */
	private static long dueMinute() throws InterruptedException {
		long now = System.currentTimeMillis();
		// Example: 50 s into a minute, it sleeps 10.05 s and lands just after the next minute
		// begins.
		if (now % 60000 > 40000) Thread.sleep(60000 - now % 60000 + 50);
		return System.currentTimeMillis() / 60000;
	}

	/**
	 * Keeps the draws of one frame that use texture slot 9, in draw order. That slot is where
	 * loadSkinTextures puts the alarm texture.
	 */
	private static List<WallpaperHost.Draw> overlay() throws InterruptedException {
		List<WallpaperHost.Draw> overlay = new ArrayList<>();
		for (WallpaperHost.Draw draw : frame()) if (draw.slot == 9) overlay.add(draw);
		return overlay;
	}

	@Test
	public void dueAlarmsPlayTheirBgmShowTheTimeAndStopAfter120sOrByATap() throws Exception {
		// The device has the picked song and the built-in tone.
		File song = folder.newFile("song.mp3");
		DataSource builtIn = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ app.getResources().getIdentifier("bgm00", "raw", app.getPackageName()));
		// Registered sources can be prepared by ShadowMediaPlayer: each has a 500 ms duration and
		// no preparation delay.
		ShadowMediaPlayer.addMediaInfo(builtIn, new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		long minute = dueMinute();
		// Alarm 1 daily with the song, alarm 2 once with the missing file, so the built-in tone.
		prefs.edit().putInt("wall_sprefver", 2)
				.putBoolean("alarm1", true).putLong("alarm1time", minute).putBoolean("alarm1loop", true)
				.putString("alarm1bgmfull", song.getPath())
				.putBoolean("alarm2", true).putLong("alarm2time", minute)
				.putString("alarm2bgmfull", new File(folder.getRoot(), "gone.ogg").getPath()).commit();
		host = new WallpaperHost(false);
		host.show(1080, 1920);
		run(2500);

		// The test holds BgmPlayer's own static array, so entries that the wallpaper sets to null
		// later show up here.
		MediaPlayer[] players = ReflectionHelpers.getStaticField(BgmPlayer.class, "players");
		assertTrue(AppGlobals.alarmFired[0] && AppGlobals.alarmFired[1]);
		assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(players[0]).getDataSource());
		assertEquals(builtIn, shadowOf(players[1]).getDataSource());
		for (MediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
			assertTrue(player.isLooping());
		}
		// A daily alarm moves 1440 minutes ahead and stays enabled. A one-time alarm is switched
		// off and its time cleared to 0.
		assertEquals(minute + 24 * 60, prefs.getLong("alarm1time", 0));
		assertTrue(prefs.getBoolean("alarm1", false));
		assertFalse(prefs.getBoolean("alarm2", true));
		assertEquals(0, prefs.getLong("alarm2time", -1));

		List<WallpaperHost.Draw> overlay = overlay();
		// Digit cells are 72 pixels apart in the atlas. Draws 1 to 3 are the hour tens, hour ones
		// and minute tens digits.
		assertEquals(DeviceInfo.hh / 10 * 72, overlay.get(1).atlasX());
		assertEquals(DeviceInfo.hh % 10 * 72, overlay.get(2).atlasX());
		assertEquals(DeviceInfo.mm / 10 * 72, overlay.get(3).atlasX());
		assertEquals(384, overlay.get(4).atlasY());

		// Alarm 2 rang 120 s ago: it stops; alarm 1 rings on until a tap.
		AppGlobals.alarmFiredTime[1] -= 120001;
		run(2500);
		assertFalse(AppGlobals.alarmFired[1]);
		assertNull(players[1]);
		assertTrue(AppGlobals.alarmFired[0]);

		// A down and up pair 150 ms apart counts as the tap that silences alarm 1.
		host.touch(MotionEvent.ACTION_DOWN, 500, 500);
		run(150);
		host.touch(MotionEvent.ACTION_UP, 500, 500);
		assertFalse(AppGlobals.alarmFired[0]);
		assertNull(players[0]);
		assertTrue(overlay().isEmpty());

		// A song that can't be prepared falls back to the built-in tone.
		Settings.alarm2BgmFull = folder.newFile("broken.ogg").getPath();
		BgmPlayer.play(1);
		assertEquals(builtIn, shadowOf(players[1]).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players[1]).getState());
	}
}
