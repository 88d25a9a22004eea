package jp.syvelor.android.wall1;

import android.media.MediaPlayer;

// ================================================================
//  BGM PLAYER
// ================================================================
public final class BgmPlayer {

	private static MediaPlayer[] players = new MediaPlayer[2];
	private static boolean[]     prepared = new boolean[2];
	private static boolean[]     playing  = new boolean[2];

	// Start looping BGM for the given alarm slot (0 or 1).  Plays the
	// configured file when it exists and can be prepared, otherwise a
	// builtin raw resource chosen from the skin setting.
	public static void play(int slot) {
		// A player already held for this slot is paused and released before a new one replaces it
		// in players[slot].
		if (prepared[slot]) stop(slot);

		if (slot == 0) {
			if (WallSlideshow.fileExists(Settings.alarm1BgmFull))
				loadFileTrack(slot, Settings.alarm1BgmFull);
			else
				loadRawTrack(slot, Settings.skin / 10);
		} else {
			if (WallSlideshow.fileExists(Settings.alarm2BgmFull))
				loadFileTrack(slot, Settings.alarm2BgmFull);
			else
				loadRawTrack(slot, Settings.skin / 10);
		}

		try {
			players[slot].setVolume(1.0f, 1.0f);
			players[slot].setLooping(true);
			players[slot].seekTo(0);
			players[slot].start();
			playing[slot] = true;
		} catch (Exception e) {
			playing[slot] = false;
		}
	}

	private static void loadRawTrack(int slot, int trackNumber) {
		try {
			int rawId = AppGlobals.resources.getIdentifier(
					String.format("bgm%02d", trackNumber), "raw", AppGlobals.packageName);
			players[slot] = MediaPlayer.create(AppGlobals.context, rawId);
			prepared[slot] = true;
		} catch (Exception e) {
			prepared[slot] = false;
		}
	}

	private static void loadFileTrack(int slot, String path) {
		try {
			players[slot] = new MediaPlayer();
			players[slot].setDataSource(path);
			players[slot].prepare();
			prepared[slot] = true;
		} catch (Exception e) {
			// A file that can't be played falls back to the builtin track.
			players[slot].release();
			loadRawTrack(slot, Settings.skin / 10);
		}
	}

	public static void stop(int slot) {
		try {
			players[slot].pause();
			players[slot].release();
			players[slot] = null;
		} catch (Exception e) {}
		prepared[slot] = false;
	}
}
