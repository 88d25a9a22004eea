/*
 * Holds the wallpaper's process-wide static state: Android service handles, touch and view
 * geometry, opacity levels, four offscreen bitmaps with their canvases, and the state of two alarm
 * slots. The alarm methods work as a set called from the timer thread: checkAlarm reports a due
 * alarm, setAlarm marks it fired, reschedules or switches it off in preferences and starts its
 * BGM, and expireAlarms stops that BGM two minutes later. initGraphics needs Settings already
 * loaded, and setAlarm needs prefs assigned.
 */
package jp.syvelor.android.wall1;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;

// ================================================================
//  APP GLOBALS
// ================================================================
public final class AppGlobals {
	public static AJ0012 service;

	public static Context  context;
	public static Resources resources;
	public static String   packageName;
	public static SharedPreferences prefs;
	public static SensorManager  sensorManager;
	public static TelephonyManager telephonyManager;

	public static int touchRawX;
	public static int touchRawY;

	public static TimerThread timer;
	public static int   touchX;
	public static long  lastInputTime;
	public static int   touchY;
	public static boolean japaneseLocale;
	public static boolean tapHandled;

	// Bytes of the image file being loaded
	public static byte[] fileBuffer = new byte[4194312];
	public static int    orientation = 0;

	public static float[] pulse = new float[2];
	public static boolean ecoActive     = false;

	public static int surfaceHeight, viewWidth, viewHeight;

	public static float scrollX = 0.5f;
	public static float azimuth = 0.0f;

	public static float viewScale = 1.0f, panelOpacity = 1.0f, panelAlpha = 1.0f, textOpacity = 1.0f, textAlpha = 1.0f;
	/**
	 * Indexed by Settings.semi and Settings.semi2 in initGraphics, so those settings must lie in
	 * 0..8; every index from 4 up gives the same 0.36.
	 */
	public static final float[] OPACITY_LEVELS = { 1.0f, 0.85f, 0.72f, 0.60f, 0.36f, 0.36f, 0.36f, 0.36f, 0.36f };

	// Alarm alert state (per slot 0/1)
	public static boolean[] alarmFired      = new boolean[2];
	/**
	 * Wall-clock millis of the moment setAlarm ran for each slot, compared by expireAlarms.
	 */
	public static long[]    alarmFiredTime  = new long[2];
	public static boolean   surfaceChanged = false;

	public static Bitmap[] bitmaps    = new Bitmap[4];
	public static Canvas[] canvases   = new Canvas[4];
	public static Paint    paint      = new Paint();
	public static int surfaceWidth;
	public static String externalStoragePath;

	public static boolean touching;
	public static boolean preview;

	// Timestamp helper
	public static final long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	// Returns 999 when the alarm in the given slot is due, -1 when it is
	// switched off, otherwise 0
	public static int checkAlarm(int slot) {
		if (slot == 0 && !Settings.alarm1On) return -1;
		if (slot == 1 && !Settings.alarm2On) return -1;

		long alarmMillis;
		if (slot == 0) {
			// Alarm times are kept in whole minutes since the epoch, so they are scaled to millis
			// first; the alarm counts as due from its minute until 45 s later, e.g. 30 s past
			// gives diff -30000 and 999, while 50 s past gives -50000 and 0.
			alarmMillis = Settings.alarm1Time * 60000L;
			long diff = alarmMillis - System.currentTimeMillis();
			if (diff <= 0 && diff >= -45000) return 999;
		}
		if (slot == 1) {
			alarmMillis = Settings.alarm2Time * 60000L;
			long diff = alarmMillis - System.currentTimeMillis();
			if (diff <= 0 && diff >= -45000) return 999;
		}
		return 0;
	}

	public static void setAlarm(int slot) {
		alarmFired[slot] = true;
		alarmFiredTime[slot] = System.currentTimeMillis();
		SharedPreferences.Editor editor = prefs.edit();

		if (slot == 0) {
			// A looping alarm is moved to the current minute plus 1440 minutes, i.e. the same
			// minute tomorrow; a one-shot alarm is switched off and its time cleared.
			if (Settings.alarm1Loop) {
				Settings.alarm1Time = System.currentTimeMillis() / 60000L + 24 * 60;
				editor.putLong("alarm1time", Settings.alarm1Time);
			} else {
				editor.putBoolean("alarm1", false);
				editor.putLong("alarm1time", 0);
			}
		} else {
			if (Settings.alarm2Loop) {
				Settings.alarm2Time = System.currentTimeMillis() / 60000L + 24 * 60;
				editor.putLong("alarm2time", Settings.alarm2Time);
			} else {
				editor.putBoolean("alarm2", false);
				editor.putLong("alarm2time", 0);
			}
		}
		// commit writes synchronously, so the new schedule is stored before the music starts.
		editor.commit();
		BgmPlayer.play(slot);
	}

	public static void expireAlarms() {
		long now = System.currentTimeMillis();
		// Each fired slot is silenced and re-armed 120000 ms (two minutes) after it fired.
		if (alarmFired[0] && now > alarmFiredTime[0] + 120000L) {
			alarmFired[0] = false;
			BgmPlayer.stop(0);
		}
		if (alarmFired[1] && now > alarmFiredTime[1] + 120000L) {
			alarmFired[1] = false;
			BgmPlayer.stop(1);
		}
	}

	public static void initGraphics() {
		// Initialize SpriteRenderer's texture array
		for (int i = 0; i < SpriteRenderer.textureIds.length; i++) {
			SpriteRenderer.textureIds[i] = -1;
			SpriteRenderer.textureHeights[i] = SpriteRenderer.textureWidths[i] = 0;
		}
		paint.setAntiAlias(true);
		paint.setTextSize(21);
		paint.setColor(Color.BLACK);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setAlpha(255);
		// Four 512x512 ARGB offscreen bitmaps, each cleared to fully transparent before first use.
		bitmaps[0]  = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		canvases[0] = new Canvas(bitmaps[0]);
		canvases[0].drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		bitmaps[1]  = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		canvases[1] = new Canvas(bitmaps[1]);
		canvases[1].drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		bitmaps[2]  = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		canvases[2] = new Canvas(bitmaps[2]);
		canvases[2].drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		bitmaps[3]  = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		canvases[3] = new Canvas(bitmaps[3]);
		canvases[3].drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		externalStoragePath = DeviceInfo.getExternalStoragePath();
		SpriteRenderer.loadTextureResource("black", 8);
		// Opacities come from the loaded settings, so Settings must be read before this call.
		panelOpacity = OPACITY_LEVELS[Settings.semi];
		textOpacity = OPACITY_LEVELS[Settings.semi2];
		// Initialize widgets & slots
		WallSlideshow.loadSkinTextures();
		WallSlideshow.resetSlots();
	}
}
