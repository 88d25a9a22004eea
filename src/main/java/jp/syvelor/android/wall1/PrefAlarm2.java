/*
 * Lets the user browse folders from the file-system root and pick a music file for alarm 2, or the
 * default entry. loadEntries lists the folder named by the first depth entries of pathSegments
 * into entryNames and isDirectory, whose indexes match the rows shown. Choosing a folder or
 * pressing back changes depth and reloads. Choosing a file writes its name and full path to the
 * preferences and closes the screen.
 */
package jp.syvelor.android.wall1;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * アラーム２のBGM選択を実行するアクティビティ。
 * 設定に即座に反映されるように、すぐSPへ書き込む。
 * This is an activity to select the alarm 2's BGM.
 */

public class PrefAlarm2 extends Activity implements AdapterView.OnItemClickListener {

    private ListView listView;

    /**
     * Indexed by row. loadEntries stops filling at 2040 entries, so an index never passes the 2048
     * slots.
     */
    private String[] entryNames = new String[2048];
    private String[] pathSegments = new String[32];
    private String[] labels;
    private int depth = 0;
	private File[] files;
	private boolean[] isDirectory = new boolean[2048];
	private boolean ready = true;

    private SharedPreferences prefs;
	private Resources resources;
	
	private String defaultLabel = new String();
	
    /**
     * Builds the current folder's path. For example, depth 1 with "sdcard" gives "//sdcard/",
     * which File reads as /sdcard. If listing fails, files is null and the old arrays and labels
     * are shown again.
     */
    private void loadEntries() {
    	
		String filepath = new String();
		
		// デフォルトのルートパスを設定
		filepath = "/";
		for (int i = 0; i < depth; i++) {
			filepath += pathSegments[i] + "/";
		}
		filepath = "/" + filepath;

		// ルートパスのサブフォルダ一覧を取得
		File file = new File(filepath);
		files = file.listFiles();
		if (files != null) {
			// Clears every slot, so a longer earlier listing leaves no stale rows behind.
			for (int i = 0; i < 2048; i++) {
				isDirectory[i] = false;
				entryNames[i] = "";
			}
			
			// ArrayListに溜め込む
			ArrayList<String> list = new ArrayList<String>();
			int j = 0;
			
			// デフォルトの音楽ファイルを挿入
			if (depth == 0) {
				// Only the root gets the default entry, always at row 0, under the marker name
				// that onItemClick tests for.
				entryNames[j] = "<<Default>>";
				isDirectory[j] = false;
				list.add(defaultLabel);
				j++;
			}
			
			// サブフォルダ一覧を取得
			// ファイルをもとにディレクトリかどうかを判別
			for (int i = 0; i < files.length; i++) {
				// Hidden entries are skipped. A file is listed only when its lower-cased name ends
				// in mp3, ogg or wma, so "Tune.Ogg" appears as "♪Tune.Ogg".
				if (!files[i].isHidden()) {
					if (files[i].isDirectory()) {
						list.add("<" + files[i].getName() + ">");
						entryNames[j] = files[i].getName();
						isDirectory[j] = true;
						j++;
					} else {
						String s = files[i].getName().toLowerCase();
						if (s.matches(".*mp3") || s.matches(".*ogg") || s.matches(".*wma")) {
							list.add("♪" + files[i].getName());
							entryNames[j] = files[i].getName();
							isDirectory[j] = false;
							j++;
						}
					}
					if (j >= 2048 - 8) {
						break;
					}
				}
			}
			
			// ファイルがなかったときの処理（現状の選択名と異なっている場合）
			if (j == 0 && depth != 0) {
				// An empty subfolder gets a single "<..>" row marked as a folder, which
				// onItemClick turns into a step up.
				list.add("<..>");
				entryNames[j] = "<..>";
				isDirectory[j] = true;
				j++;
			}
			
			// サブフォルダ一覧・ファイルリストができていたら配列に保存
			if (j != 0) {
				labels = list.toArray(new String[0]);
			}
		}
		
		// リストにセットし、フォルダ名とともにテキストビューへ
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels);
		listView.setAdapter(adapter);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

    	boolean result = true;
    	
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {

    		// ユーザーの押したキーで分岐
    		switch (event.getKeyCode()) {
    		// At a subfolder, Back goes up one level and consumes the key. At the root it falls
    		// through to super, which closes the screen as usual.
    		case KeyEvent.KEYCODE_BACK:
    			// 最上位階層でなければディレクトリを上昇
    			if (depth != 0) {
    				depth--;
    				loadEntries();
    				return result;
    			}
    			break;
    		// Power and camera presses are swallowed; key-up events and all other keys go to
    		// super.
    		case KeyEvent.KEYCODE_POWER:
    		case KeyEvent.KEYCODE_CAMERA:
    			return result;
    		default:
    			break;
    		}
    	}
    	
    	result = super.dispatchKeyEvent(event);
    	return result;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.alarm);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        resources = getResources();
        defaultLabel = resources.getString(R.string.f_alm_default);

        listView = findViewById(R.id.listview);
        
        // ファイルを読み込んで一覧表示
        loadEntries();
        
        // リストがクリックされた時の処理
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

    	// 選択ファイルの保存用
    	SharedPreferences.Editor editor;
    	String filename = new String();
    	String filepath = new String();

    	boolean f = isDirectory[position];
    	if (f == true) {
    		
    		// ディレクトリなのでスタック調整と再読み込み
			if (entryNames[position].equals("<..>")) {
				if (depth > 0) {
					depth--;
					loadEntries();
				}
			} else {
	    		// Stores the folder name at the current depth before descending, so the next
	    		// loadEntries builds the deeper path.
	    		pathSegments[depth] = entryNames[position];
	    		depth++;
    			loadEntries();
    			// A folder that can't be listed keeps the previous listing, so depth steps back to it.
    			if (files == null) {
    				depth--;
    			}
			}
    	} else {
    		
    		// ファイルなので選択結果を保存
    		if (entryNames[position].equals("<<Default>>")) {

    			// プリファレンスに選択結果を保存
    			editor = prefs.edit();
    			// Writes "Default" to both keys, the same value PrefAct shows when nothing has
    			// been chosen.
    			editor.putString("alarm2bgm", "Default");
    			editor.putString("alarm2bgmfull", "Default");
    			editor.commit();

	    		// アクティビティを終了
    			finish();
    		} else {
        		String f2 = entryNames[position].toLowerCase();
    			if (f2.matches(".*mp3") || f2.matches(".*ogg") || f2.matches(".*wma")) {
    				
    				// プリファレンスに選択結果を保存
    				editor = prefs.edit();
					filename = "";
	    			for (int i = 0; i < depth; i++) {
	    				filename += pathSegments[i] + "/";
	    			}
	    			// For example, depth 1 with "sdcard" and the file "b.mp3" stores "b.mp3" as
	    			// the name and "/sdcard/b.mp3" as the full path.
	    			filepath = "/" + filename + entryNames[position];
	    			editor.putString("alarm2bgm", entryNames[position]);
	    			editor.putString("alarm2bgmfull", filepath);
	    			editor.commit();

		    		// アクティビティを終了
	    			finish();
        		}
    		}
    	}
    }

    @Override
    public void onPause() {
    	// Leaving the screen ends it, so each new visit starts again at the root.
    	super.onPause();
    	finish();
    }
}
