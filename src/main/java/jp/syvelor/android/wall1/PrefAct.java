/*
 * Shows the wallpaper's settings screen and keeps its dynamic row texts in step with the shared
 * preferences. onCreate loads the preference layout. When the stored version differs from
 * prefsVersion, it resets every listed setting to a fixed default. It then fills the alarm titles
 * and wallpaper summaries from the stored values. Preference changes go to a PrefChangeListener,
 * and row clicks go to listener classes built with this activity. The change listener is
 * registered in onCreate and unregistered on the back key.
 */
package jp.syvelor.android.wall1;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Random;

/**
 * プリファレンスを実行するアクティビティ。
 * This is an activity of preferences.
 */

public class PrefAct extends PreferenceActivity {
	
	/**
	 * Set in onCreate to the default shared preferences; every read here and the defaults written
	 * at a version change go through it.
	 */
	SharedPreferences prefs;
	Context context;
	Resources resources;
	
	private TimePickerDialog alarm1Dialog;
	private TimePickerDialog alarm2Dialog;
	
	// 乱数と、動的なテキストを保持するバッファ
	Random random = new Random();
	/**
	 * Loaded from resources in onCreate. alarmPrefix starts each alarm time title, and
	 * noSelectText is the texture summary when no texture is stored.
	 */
	String alarmPrefix = new String();
	String noSelectText = new String();

	// プリファレンスのバージョン
	private final int prefsVersion = 2;

	// プリファレンス変更時のリスナ
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	
	// アラーム1の時間設定ダイアログのリスナ
	TimePickerDialog.OnTimeSetListener alarm1Listener = new Alarm1TimeListener(this);
	
	// アラーム2の時間設定ダイアログのリスナ
	TimePickerDialog.OnTimeSetListener alarm2Listener = new Alarm2TimeListener(this);
	
	/**
	 * Rebuilds both alarm time titles and both music titles from the stored values, so it can be
	 * called again after any change to those keys.
	 */
	final void updateAlarmTitles() {
		
		String str1 = new String();

		// Missing keys read as 0, so an alarm that was never set shows hour 0 and minute 0.
		int alarm1h = prefs.getInt("alarm1h", 0);
		int alarm1m = prefs.getInt("alarm1m", 0);
		str1 = alarmPrefix + WallSlideshow.formatTwoDigits(alarm1h) + ":" + WallSlideshow.formatTwoDigits(alarm1m);
		Preference p1 = findPreference("alarm1x");
		p1.setTitle(str1);
		
		int alarm2h = prefs.getInt("alarm2h", 0);
		int alarm2m = prefs.getInt("alarm2m", 0);
		str1 = alarmPrefix + WallSlideshow.formatTwoDigits(alarm2h) + ":" + WallSlideshow.formatTwoDigits(alarm2m);
		Preference p2 = findPreference("alarm2x");
		p2.setTitle(str1);
		
		// The music keys hold only the chosen file name or "Default". The full path is stored
		// under a separate key and isn't shown here.
		String bgm1 = prefs.getString("alarm1bgm", "Default");
		Preference p3 = findPreference("alarm1g");
		p3.setTitle("　♪" + bgm1);
		
		String bgm2 = prefs.getString("alarm2bgm", "Default");
		Preference p4 = findPreference("alarm2g");
		p4.setTitle("　♪" + bgm2);
	}
	
	/**
	 * Shows the chosen kind of each wallpaper and enables its texture row only for kind 2.
	 */
	final void updateWallSummaries() {
		
		String str1 = new String();
		
		// 壁紙リストから名前を取得
		String[] wallArray = resources.getStringArray(R.array.wallkind_e);

		// 壁紙１
		int v1 = Integer.parseInt(prefs.getString("wall1kind", "0"));
		Preference p1 = findPreference("wall1kind");
		p1.setSummary("　→ " + wallArray[v1]);
		if (v1 == 2) {
			str1 = prefs.getString("wall1tex", noSelectText);
			p1 = findPreference("wall1tex");
			p1.setEnabled(true);
		} else {
			// For any other kind the texture row is disabled and its summary cleared, while the
			// stored texture value is left as it is.
			str1 = "";
			p1 = findPreference("wall1tex");
			p1.setEnabled(false);
		}
		p1 = findPreference("wall1tex");
		p1.setSummary(str1);

		// 壁紙２
		int v2 = Integer.parseInt(prefs.getString("wall2kind", "0"));
		Preference p2 = findPreference("wall2kind");
		p2.setSummary("　→ " + wallArray[v2]);
		if (v2 == 2) {
			str1 = prefs.getString("wall2tex", noSelectText);
			p2 = findPreference("wall2tex");
			p2.setEnabled(true);
		} else {
			str1 = "";
			p2 = findPreference("wall2tex");
			p2.setEnabled(false);
		}
		p2 = findPreference("wall2tex");
		p2.setSummary(str1);
	}
    
    /**
     * Opens a 24-hour time picker preset to the stored alarm time; the picked time goes to
     * alarm1Listener, not back to this method.
     */
    public final void showAlarm1Dialog() {
    	
		// タイマー設定を読み込んでダイアログ表示
    	int alarm1h = prefs.getInt("alarm1h", 0);
    	int alarm1m = prefs.getInt("alarm1m", 0);

		alarm1Dialog = new TimePickerDialog(this, alarm1Listener, alarm1h, alarm1m, true);
	    alarm1Dialog.show();
    }
    
    public final void showAlarm2Dialog() {
    	
    	// タイマー設定を読み込んでダイアログ表示
    	int alarm2h = prefs.getInt("alarm2h", 0);
    	int alarm2m = prefs.getInt("alarm2m", 0);

		alarm2Dialog = new TimePickerDialog(this, alarm2Listener, alarm2h, alarm2m, true);
	    alarm2Dialog.show();
    }
    
    // 下段のバックキーが押されたときの処理
    @Override
    public void onBackPressed() {
    	// Closes the screen, then unregisters the change listener set in onCreate, so later
    	// preference writes no longer touch this screen's rows.
    	super.onBackPressed();
    	
		// リスナーを解除
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(prefsListener);
    	
    	finish();
    }

    // アクティビティが最初に表示されるときの処理
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be loaded before any findPreference call below, or those calls find no
        // rows.
        addPreferencesFromResource(R.xml.pref);
        
        context = this.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		resources = getResources();

        // 動的なテキストを取得
		alarmPrefix = resources.getString(R.string.f_alm_time);
		noSelectText = resources.getString(R.string.f_alm_no_select);
		
		// プリファレンスが新バージョンかどうかをチェック
		int spver = prefs.getInt("wall_sprefver", 0);
		// A missing version reads as 0, so a first run also takes this branch. Any stored value
		// other than 2, older or newer, overwrites every listed setting in one commit.
		if (spver != prefsVersion) {
			
			// プリファレンスを初期化する
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("wall_sprefver", prefsVersion);	// バージョン
			editor.putBoolean("angle", false);
			editor.putBoolean("wifi", false);
			editor.putBoolean("alarm1", false);
			editor.putBoolean("alarm2", false);
			editor.putString("skin", "0");
			editor.putString("semi", "0");
			editor.putString("semi2", "0");
			editor.putString("size1", "2");		// トップの解像度（クロック周り）
			editor.putString("size2", "2");		// その他の解像度
			editor.putString("lpages", "5");
			editor.putString("yoffs", "76");
			editor.putString("deckview", "0");
			editor.putString("infobar", "2");
			editor.putString("eco", "0");
			editor.putString("alarm1bgm", "Default");
			editor.putString("alarm2bgm", "Default");
			editor.putString("alarm1bgmfull", "Default");
			editor.putString("alarm2bgmfull", "Default");
			editor.putInt("alarm1h", 0);
			editor.putInt("alarm1m", 0);
			editor.putInt("alarm2h", 0);
			editor.putInt("alarm2m", 0);
			editor.putLong("alarm1time", 0);
			editor.putLong("alarm2time", 0);
			editor.putBoolean("alarm1loop", false);
			editor.putBoolean("alarm2loop", false);
			// Both kinds start as "1", so updateWallSummaries begins with both texture rows
			// disabled.
			editor.putString("wall1tex", resources.getString(R.string.f_alm_no_select));
			editor.putString("wall2tex", resources.getString(R.string.f_alm_no_select));
			editor.putString("wall1kind", "1");
			editor.putString("wall2kind", "1");
			editor.putInt("refresh", 0);
			// This commit happens before the listener is registered below, so these defaults cause
			// no change callback here; the rows are then built from them directly.
			editor.commit();
		}
		
        // アラーム設定のタイマーを表示
		updateAlarmTitles();
		updateWallSummaries();
		
		// プリファレンス変化に応じたリスナを設定
		prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				
				boolean processNeeded = false;
				
				// タイマーの表示などを更新
				if (key.equals("alarm1h") || key.equals("alarm1m")) {
					updateAlarmTitles();
				}
				if (key.equals("alarm2h") || key.equals("alarm2m")) {
					updateAlarmTitles();
				}
				if (key.equals("alarm1bgm")) {
					updateAlarmTitles();
				}
				if (key.equals("alarm2bgm")) {
					updateAlarmTitles();
				}
				
				// 壁紙の項目
				if (key.equals("wall1kind")) {
					processNeeded = true;
				}
				if (key.equals("wall2kind")) {
					processNeeded = true;
				}
				if (key.equals("wall1tex")) {
					processNeeded = true;
				}
				if (key.equals("wall2tex")) {
					processNeeded = true;
				}
				
				// 処理が必要なら更新
				if (processNeeded) {
					updateWallSummaries();
				}
			}
		};
		// PrefChangeListener does all of the above and also computes the alarm fire times.
		prefsListener = new PrefChangeListener(this);
		
		// リスナーを設置
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(prefsListener);

		// クリックされたときの処理
		Preference refresh = findPreference("refresh");
		// Each click listener gets this activity, so it can reach the public dialog and update
		// methods when its row is tapped.
		refresh.setOnPreferenceClickListener(new RefreshClickListener(this));

		Preference move01 = findPreference("move01");
		move01.setOnPreferenceClickListener(new Move01ClickListener(this));

		Preference move02 = findPreference("move02");
		move02.setOnPreferenceClickListener(new Move02ClickListener(this));

		Preference advertise = findPreference("advertise");
		advertise.setOnPreferenceClickListener(new AdvertiseClickListener(this));

		// アラーム1の設定画面
		Preference al1_h = findPreference("alarm1x");
		al1_h.setOnPreferenceClickListener(new Alarm1DialogClickListener(this));
		
		// アラーム2の設定画面
		Preference al2_h = findPreference("alarm2x");
		al2_h.setOnPreferenceClickListener(new Alarm2DialogClickListener(this));
		
		// アラーム1のBGM選択画面
		Preference al1_g = findPreference("alarm1g");
		al1_g.setOnPreferenceClickListener(new Alarm1ClickListener(this));

		// アラーム2のBGM選択画面
		Preference al2_g = findPreference("alarm2g");
		al2_g.setOnPreferenceClickListener(new Alarm2ClickListener(this));
		
		// 壁紙１の選択画面
		Preference w1 = findPreference("wall1tex");
		w1.setOnPreferenceClickListener(new Wall1ClickListener(this));

		// 壁紙２の選択画面
		Preference w2 = findPreference("wall2tex");
		w2.setOnPreferenceClickListener(new Wall2ClickListener(this));
    }
}
