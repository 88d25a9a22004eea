/*
 * Collects device and clock readings into public static fields that any other code can read
 * directly. Each update method refreshes one group: Wi-Fi state and a bar count from 0 to 8,
 * internal and external storage sizes in MiB, and the date, time and holiday flag. Nothing is
 * filled in until the matching method is called, and every field starts at 0, false or null.
 * updateWifi and updateStorage need AppGlobals.context or the file system, and updateStorage
 * relies on getExternalStoragePath to pick the volume to measure.
 */
package jp.syvelor.android.wall1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

// デバイスの情報を取得するメソッドを格納する
public final class DeviceInfo {

    /**
     * Battery and signal readings start at 0, and no method in this class writes them.
     */
    public static int batteryTemperature = 0;
    public static int batteryLevel = 0;
    public static int batteryPlugged = 0;
    public static int batteryStatus = 0;
    public static int signalBars = 0;
    public static int signalFromText = 0;

    // 暦関連係
    public static Calendar instance = null;
    /**
     * Calendar fields change only when updateCalendar runs, and month is stored 1-based as 1 to
     * 12.
     */
    public static int year = 0;
    public static int month = 0;
    public static int date = 0;
    public static int dayOfWeek = 0;
    public static int hh = 0;
    public static int mm = 0;
    public static int ss = 0;
    public static int ms = 0;
    /**
     * Derived from year: for 2014 this holds 26.
     */
    public static int yearMinus1988 = 0;
    /**
     * Set only when the year is 2013 to 2016, because only those years have rows in holidayTable.
     */
    public static boolean holiday = false;

    // WiFi
    public static int wifi = 0;
    /**
     * Holds 0 to 8 and keeps its previous value while Wi-Fi is not enabled.
     */
    public static int wifiBars = 0;

    // SDCard
    public static int intSize = 0;
    /**
     * Sizes are whole MiB truncated to int, and both external values are 0 when external storage
     * matches internal storage.
     */
    public static int intFree = 0;
    public static int extSize = 0;
    public static int extFree = 0;

    /**
     * WiFi の接続情報、電波強度を取得します
     */
    public static void updateWifi() {
        // AppGlobals.context must already be set, because the system service is looked up through
        // it.
        WifiManager wifiManager = (WifiManager) AppGlobals.context.getSystemService(Context.WIFI_SERVICE);
        wifi = wifiManager.getWifiState();
        // The signal is read only while Wi-Fi is enabled.
        if (wifi == WifiManager.WIFI_STATE_ENABLED) {
            int rssi = wifiManager.getConnectionInfo().getRssi();
            // With 20 levels the result runs from 0 to 19, and the chain below maps it to bars.
            // For example, level 12 fails the 13 test and passes the 11 test, giving 4 bars.
            int level = WifiManager.calculateSignalLevel(rssi, 20);
            if (level >= 19) {
                wifiBars = 8;
            } else if (level >= 17) {
                wifiBars = 7;
            } else if (level >= 15) {
                wifiBars = 6;
            } else if (level >= 13) {
                wifiBars = 5;
            } else if (level >= 11) {
                wifiBars = 4;
            } else if (level >= 8) {
                wifiBars = 3;
            } else if (level >= 4) {
                wifiBars = 2;
            } else if (level > 0) {
                wifiBars = 1;
            } else {
                wifiBars = 0;
            }
        }
    }

    /**
     * SD カード空き容量等を取得します
     */
    public static void updateStorage() {
        // Side effect: the locale flag in AppGlobals is refreshed here on every storage update as
        // well.
        String extPath = getExternalStoragePath();
        File iStatPath = Environment.getDataDirectory();
        StatFs eStat = new StatFs(extPath);
        StatFs iStat = new StatFs(iStatPath.getPath());
        AppGlobals.japaneseLocale = Locale.JAPAN.equals(Locale.getDefault());

        long eBsize = eStat.getBlockSize();
        long eBcount = eStat.getBlockCount();
        // The cast to long happens before the multiply so that large volumes do not overflow int
        // arithmetic.
        long eAvail = (long) eStat.getBlockSize() * eStat.getAvailableBlocks();
        long iTotal = (long) iStat.getBlockSize() * iStat.getBlockCount();
        long iBsize = iStat.getBlockSize();
        long iAvail = iStat.getAvailableBlocks() * iBsize;

        // 外部ストレージが内部ストレージと同一なら外部側は 0 とする
        if (iTotal == eBsize * eBcount && iAvail == eAvail) {
            // The chained assignment zeroes both the block size and the free bytes, so extSize and
            // extFree both come out as 0.
            eAvail = eBsize = 0;
        }

        // For example, 262144 blocks of 4096 bytes are 1073741824 bytes, and dividing by 1048576
        // gives 1024.
        intSize = (int) (iTotal / (1024 * 1024));
        intFree = (int) (iAvail / (1024 * 1024));
        extSize = (int) (eBsize * eBcount / (1024 * 1024));
        extFree = (int) (eAvail / (1024 * 1024));
    }

    /**
     * 日付・時刻を取得します
     */
    public static void updateCalendar() {
        instance = Calendar.getInstance();
        year = instance.get(Calendar.YEAR);
        yearMinus1988 = year - 1988;
        month = instance.get(Calendar.MONTH) + 1;
        date = instance.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK starts at 1 for Sunday, so dayOfWeek runs from 0 for Sunday to 6 for
        // Saturday.
        dayOfWeek = instance.get(Calendar.DAY_OF_WEEK) - 1;
        hh = instance.get(Calendar.HOUR_OF_DAY);
        mm = instance.get(Calendar.MINUTE);
        ss = instance.get(Calendar.SECOND);
        ms = instance.get(Calendar.MILLISECOND);

        // Outside 2013 to 2016 there is no table row, so the method returns early and holiday
        // keeps its last value. Inside the range, year minus 2013 selects the row.
        if (year < 2013 || year > 2016) {
            return;
        }
        holiday = false;
        // Pair i sits at indexes 2i and 2i+1, so the loop scans all 20 pairs. The zero padding
        // never matches because month is always at least 1.
        for (int i = 0; i < 20; i++) {
            if (holidayTable[year - 2013][i * 2] == month && holidayTable[year - 2013][i * 2 + 1] == date) {
                holiday = true;
                return;
            }
        }
    }

    /**
     * Tries EXTERNAL_ALT_STORAGE, then EXTERNAL_STORAGE2, then EXTERNAL_STORAGE, and finally the
     * platform external directory. The first variable that is set wins.
     */
    public static String getExternalStoragePath() {
        String extPath = System.getenv("EXTERNAL_ALT_STORAGE");
        if (extPath == null) {
            extPath = System.getenv("EXTERNAL_STORAGE2");
            if (extPath == null) {
                extPath = System.getenv("EXTERNAL_STORAGE");
                if (extPath == null) {
                    extPath = Environment.getExternalStorageDirectory().getPath();
                }
                // These file checks run only when neither of the first two variables is set. When
                // both paths exist, /sdcard2 wins because it is checked last.
                File sd = new File("/ext_sd");
                if (sd.exists()) {
                    extPath = sd.getPath();
                }
                File sd2 = new File("/sdcard2");
                if (sd2.exists()) {
                    extPath = sd2.getPath();
                }
            }
        }
        return extPath;
    }

    // 各年 20 組 (月, 日)、未使用分は 0 で埋める
    private static final byte holidayTable[][] = {
            // 2013
            {
                    1, 1,
                    1, 14,
                    2, 11,
                    3, 20,
                    4, 29,
                    5, 3,
                    5, 4,
                    5, 5,
                    5, 6,
                    7, 15,
                    9, 16,
                    9, 23,
                    10, 14,
                    11, 3,
                    11, 4,
                    11, 23,
                    12, 23,
                    0, 0,
                    0, 0,
                    0, 0
            },

            // 2014
            {
                    1, 1,
                    1, 13,
                    2, 11,
                    3, 21,
                    4, 29,
                    5, 3,
                    5, 4,
                    5, 5,
                    5, 6,
                    7, 21,
                    9, 15,
                    9, 23,
                    10, 13,
                    11, 3,
                    11, 24,
                    12, 23,
                    0, 0,
                    0, 0,
                    0, 0,
                    0, 0
            },

            // 2015
            {
                    1, 1,
                    1, 12,
                    2, 11,
                    3, 21,
                    4, 29,
                    5, 3,
                    5, 4,
                    5, 5,
                    5, 6,
                    7, 20,
                    9, 21,
                    9, 22,
                    9, 23,
                    10, 12,
                    11, 3,
                    11, 23,
                    12, 23,
                    0, 0,
                    0, 0,
                    0, 0,
            },

            // 2016
            {
                    1, 1,
                    1, 11,
                    2, 11,
                    3, 20,
                    3, 21,
                    4, 29,
                    5, 3,
                    5, 4,
                    5, 5,
                    7, 18,
                    9, 19,
                    9, 22,
                    10, 10,
                    11, 3,
                    11, 23,
                    12, 23,
                    0, 0,
                    0, 0,
                    0, 0,
                    0, 0,
            }
    };

    /**
     * One receiver instance is created when the class loads and is shared through this static
     * field.
     */
    public static BroadcastReceiver batteryReceiver = new BatteryReceiver();

}
