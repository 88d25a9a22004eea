package jp.syvelor.android.wall1;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import java.util.Locale;

/**
 * Wallpaper service that fills the shared AppGlobals, loads settings, and creates the engine. Each
 * onCreateEngine call sets the globals again, registers the battery receiver and starts a new
 * TimerThread.
 */
public class AJ0012 extends WallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener {

	private IntentFilter intentFilter;
	boolean reloadPending = false;
	boolean skinPending = false;

	@Override
	public WallpaperService.Engine onCreateEngine() {
		
		// 重要っぽいグローバル値を設定
		AppGlobals.service = this;
		AppGlobals.context = this;
		AppGlobals.resources = this.getResources();
		AppGlobals.packageName = this.getPackageName();

		// バッテリー情報用のレシーバの準備
		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

		// プリファレンスの準備
        AppGlobals.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Settings are loaded once here. After this, every preference change reloads all settings
        // in onSharedPreferenceChanged.
        Settings.loadSettings(AppGlobals.prefs);
        AppGlobals.prefs.registerOnSharedPreferenceChangeListener(this);

        // ロケールが日本かどうかを保持
    	AppGlobals.japaneseLocale = (Locale.JAPAN.equals(Locale.getDefault()));

		// 時計の準備
		DeviceInfo.updateCalendar();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		// state as soon as it is registered.
		registerReceiver(DeviceInfo.batteryReceiver, intentFilter);

		// 定期処理をするスレッドを準備
		AppGlobals.timer = new TimerThread();
		AppGlobals.timer.start();

		// ライブ壁紙部分を開始
		return new WallEngine(this);
	}
	
	// The render thread calls these before it resets the slots or reloads the skin's textures.
	static void runReload(AJ0012 host) {
		host.reloadPending = false;
	}

	static void runSkin(AJ0012 host) {
		host.skinPending = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// リスナーを解除
		AppGlobals.prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	// プリファレンスの値が変化したときに呼ばれる
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		// プリファレンスを再読み込み
		Settings.loadSettings(sharedPreferences);

		// 値の変化に従って適切な処理を実行
		int processFlags = 0;
		if (key.equals("skin")) {
			processFlags |= 4;
		}
		if (key.equals("refresh")) {
			// 7 sets all three bits (1 reload, 2 opacities, 4 skin), so a "refresh" change does
			// every action below.
			processFlags |= 7;
		}
		if (key.equals("wall1kind") || key.equals("wall2kind")) {
			processFlags |= 1;
		}
		if (key.equals("wall1tex") || key.equals("wall2tex")) {
			processFlags |= 1;
		}
		if (key.equals("deckview") || key.equals("lpages")) {
			processFlags |= 1;
		}
		if (key.equals("semi") || key.equals("semi2")) {
			processFlags |= 2;
		}
		if ((processFlags & 1) != 0) {
			reloadPending = true;
		}
		if ((processFlags & 2) != 0) {
			// Settings.semi and semi2 index OPACITY_LEVELS. They are read after loadSettings above,
			// so the new values apply at once. Bits 1 and 4 only set flags for later use.
			AppGlobals.panelOpacity = AppGlobals.OPACITY_LEVELS[Settings.semi];
			AppGlobals.textOpacity = AppGlobals.OPACITY_LEVELS[Settings.semi2];
		}
		if ((processFlags & 4) != 0) {
			skinPending = true;
		}
	}
}
