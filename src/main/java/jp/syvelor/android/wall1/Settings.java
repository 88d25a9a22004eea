/*
 * Loads the wallpaper's preferences into public static fields that serve as app-wide shared state,
 * or resets them all to defaults. loadSettings compares a stored version number with 2: on a match
 * it reads every key into its field, otherwise it writes a full set of defaults, commits them and
 * assigns the same values to the fields. Until loadSettings runs, the fields hold Java defaults
 * (false, 0, null). AppGlobals.resources must already be set, since the wall texture defaults come
 * from it.
 */
package jp.syvelor.android.wall1;

import android.content.SharedPreferences;

public final class Settings {
   public static boolean angleEnabled;
   public static boolean wifiEnabled;
   /**
    * The int settings from skin through eco, plus the two wall kinds, are stored as strings and
    * parsed with Integer.parseInt, so a stored value that is not a decimal integer makes
    * loadSettings throw NumberFormatException.
    */
   public static int skin;
   public static int semi;
   public static int semi2;
   public static int size1;
   public static int size2;
   public static int lpages;
   public static int yoffs;
   public static int deckview;
   public static int infobar;
   public static int eco;
   public static boolean alarm1On;
   public static boolean alarm2On;
   /**
    * Unlike the settings above, alarm hours, minutes and times are stored with native int and long
    * types.
    */
   public static int alarm1Hour;
   public static int alarm1Minute;
   public static int alarm2Hour;
   public static int alarm2Minute;
   public static long alarm1Time;
   public static long alarm2Time;
   public static String alarm1Bgm;
   public static String alarm1BgmFull;
   public static String alarm2Bgm;
   public static String alarm2BgmFull;
   public static boolean alarm1Loop;
   public static boolean alarm2Loop;
   public static String wall1Texture;
   public static String wall2Texture;
   public static int wall1Kind;
   public static int wall2Kind;

   /**
    * Reads either branch fully; both branches leave every listed field assigned, so callers get a
    * complete state either way.
    */
   public static void loadSettings(SharedPreferences preferences) {
      // A missing version key reads as 0 and so takes the reset branch. Raising this number
      // discards every saved setting on the next load, because no migration path exists.
      int currentVersion = 2;
      int storedVersion = preferences.getInt("wall_sprefver", 0);
      if(storedVersion == currentVersion) {
         angleEnabled = preferences.getBoolean("angle", false);
         wifiEnabled = preferences.getBoolean("wifi", false);
         alarm1On = preferences.getBoolean("alarm1", false);
         alarm2On = preferences.getBoolean("alarm2", false);
         // The default strings here must match those written in the reset branch, or a fresh
         // install and a later load would disagree.
         skin = Integer.parseInt(preferences.getString("skin", "0"));
         semi = Integer.parseInt(preferences.getString("semi", "0"));
         semi2 = Integer.parseInt(preferences.getString("semi2", "0"));
         size1 = Integer.parseInt(preferences.getString("size1", "2"));
         size2 = Integer.parseInt(preferences.getString("size2", "2"));
         lpages = Integer.parseInt(preferences.getString("lpages", "5"));
         yoffs = Integer.parseInt(preferences.getString("yoffs", "76"));
         deckview = Integer.parseInt(preferences.getString("deckview", "0"));
         infobar = Integer.parseInt(preferences.getString("infobar", "2"));
         eco = Integer.parseInt(preferences.getString("eco", "0"));
         alarm1Bgm = preferences.getString("alarm1bgm", "Default");
         alarm2Bgm = preferences.getString("alarm2bgm", "Default");
         alarm1BgmFull = preferences.getString("alarm1bgmfull", "Default");
         alarm2BgmFull = preferences.getString("alarm2bgmfull", "Default");
         // These keys are read with getInt and getLong; SharedPreferences throws
         // ClassCastException if a key was saved with a different type.
         alarm1Hour = preferences.getInt("alarm1h", 0);
         alarm2Hour = preferences.getInt("alarm2h", 0);
         alarm1Minute = preferences.getInt("alarm1m", 0);
         alarm2Minute = preferences.getInt("alarm2m", 0);
         alarm1Time = preferences.getLong("alarm1time", 0L);
         alarm2Time = preferences.getLong("alarm2time", 0L);
         alarm1Loop = preferences.getBoolean("alarm1loop", false);
         alarm2Loop = preferences.getBoolean("alarm2loop", false);
         // The no-selection text is the default name. WallSlideshow loads a wall texture only for
         // kind 2 with a name ending in jpg or png.
         wall1Texture = preferences.getString("wall1tex", AppGlobals.resources.getString(R.string.f_alm_no_select));
         wall2Texture = preferences.getString("wall2tex", AppGlobals.resources.getString(R.string.f_alm_no_select));
         wall1Kind = Integer.parseInt(preferences.getString("wall1kind", "1"));
         wall2Kind = Integer.parseInt(preferences.getString("wall2kind", "1"));
      } else {
         // Reset branch: writes every key, overwriting any existing values, not just the missing
         // ones.
         SharedPreferences.Editor editor = preferences.edit();
         // The version is written together with the defaults, so the next call takes the read
         // branch.
         editor.putInt("wall_sprefver", currentVersion);
         editor.putBoolean("angle", false);
         editor.putBoolean("wifi", false);
         editor.putBoolean("alarm1", false);
         editor.putBoolean("alarm2", false);
         editor.putString("skin", "0");
         editor.putString("semi", "0");
         editor.putString("semi2", "0");
         editor.putString("size1", "2");
         editor.putString("size2", "2");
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
         editor.putLong("alarm1time", 0L);
         editor.putLong("alarm2time", 0L);
         editor.putBoolean("alarm1loop", false);
         editor.putBoolean("alarm2loop", false);
         editor.putString("wall1tex", AppGlobals.resources.getString(R.string.f_alm_no_select));
         editor.putString("wall2tex", AppGlobals.resources.getString(R.string.f_alm_no_select));
         editor.putString("wall1kind", "1");
         editor.putString("wall2kind", "1");
         // The refresh key is written here but not read by loadSettings.
         editor.putInt("refresh", 0);
         // commit writes synchronously before returning; its boolean result is not checked.
         editor.commit();
         // The fields are set to the same values just written, so the static state matches the
         // stored preferences without a second read. When adding a setting, update the read list,
         // the put list and this list together.
         angleEnabled = false;
         wifiEnabled = false;
         alarm1On = false;
         alarm2On = false;
         skin = 0;
         semi = 0;
         semi2 = 0;
         size1 = 2;
         size2 = 2;
         lpages = 5;
         yoffs = 76;
         deckview = 0;
         infobar = 2;
         eco = 0;
         alarm1Hour = 0;
         alarm1Minute = 0;
         alarm2Hour = 0;
         alarm2Minute = 0;
         alarm1Time = 0L;
         alarm2Time = 0L;
         alarm1Bgm = "Default";
         alarm2Bgm = "Default";
         alarm1BgmFull = "Default";
         alarm2BgmFull = "Default";
         alarm1Loop = false;
         alarm2Loop = false;
         // The no-selection text is looked up again here, so it follows the resource configuration
         // at the time of the reset.
         wall1Texture = AppGlobals.resources.getString(R.string.f_alm_no_select);
         wall2Texture = AppGlobals.resources.getString(R.string.f_alm_no_select);
         wall1Kind = 1;
         wall2Kind = 1;
      }

   }
}
