/*
 * File browser that picks the second wallpaper image. It lists one folder of the device file
 * system at a time, starting from the root. Folder rows go down a level, and "<..>" or Back goes
 * up. Choosing a PNG or JPG file, or the Default row at the root, writes wall2tex and closes the
 * screen. Row positions map to entries through parallel arrays that refreshList rebuilds for the
 * folder named by pathSegments[0..depth).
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

public class PrefWall2 extends Activity implements AdapterView.OnItemClickListener {

	private SharedPreferences prefs;
	private ListView          listView;
	private String[]          listItems;
	private File[]            entries;
	/**
	 * Indexed by list position. It holds the folder or file name shown in each row, or the
	 * "<<Default>>" and "<..>" markers.
	 */
	private String[]          itemPaths = new String[2048];
	/**
	 * Folder names from the root down. Only the first depth entries are in use.
	 */
	private String[]          pathSegments = new String[32];
	private int               depth = 0;
	/**
	 * Parallel to itemPaths. It marks rows that navigate instead of selecting.
	 */
	private boolean[]         isDirectoryItem = new boolean[2048];
	private boolean           ready = true;
	private String            defaultLabel = new String();
	private Resources         resources;

	/**
	 * Rebuilds rows and the adapter for the current depth.
	 */
	private void refreshList() {

		File dir;
		int index = 0;
		int n = 0;
		String dirPath = new String();

		dirPath = "/";
		for (int i = 0; i < depth; i++) {
			dirPath += pathSegments[i] + "/";
		}
		dirPath = "/" + dirPath;
		dir = new File(dirPath);

		entries = dir.listFiles();
		// If listFiles returns null, the arrays and listItems stay as they were, so the previous
		// listing is shown again. The depth rollback in onItemClick depends on this.
		if (entries != null) {

			// Clears every slot so that positions past the new list hold no stale names.
			for (int i = 0; i < 2048; i++) {
				isDirectoryItem[i] = false;
				itemPaths[i] = "";
			}

			ArrayList<String> array = new ArrayList<String>();

			// Only the root gets the Default row, which keeps row 0 for it there.
			if (depth == 0) {
				itemPaths[index] = "<<Default>>";
				isDirectoryItem[index] = false;
				array.add(defaultLabel);
				index++;
			}

			for (n = 0; n < entries.length; n++) {

				if (entries[n].isHidden())
					continue;

				if (entries[n].isDirectory()) {
					// Folders are shown in angle brackets but stored by bare name, which becomes
					// the next path segment.
					array.add("<"+entries[n].getName()+">");
					itemPaths[index] = entries[n].getName();
					isDirectoryItem[index] = true;
					index++;
				} else {
					String fileName = entries[n].getName().toLowerCase();
					// Case-insensitive ending check, so e.g. "Photo.PNG" is listed. Other files
					// and hidden entries get no row.
					if (fileName.matches(".*png") || fileName.matches(".*jpg")) {
						array.add(entries[n].getName());
						itemPaths[index] = entries[n].getName();
						isDirectoryItem[index] = false;
						index++;
					}
				}

				// Stops at 2040 rows so that index stays inside the 2048-slot arrays.
				if (index >= 2040)
					break;
			}

			// An empty subfolder gets a single "<..>" row so the user can go back up.
			if (index == 0 && depth != 0) {
				array.add("<..>");
				itemPaths[index] = "<..>";
				isDirectoryItem[index] = true;
				index++;
			}

			if (index != 0)
				listItems = array.toArray(new String[0]);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (depth != 0) {
					depth--;
					refreshList();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_POWER:
			case KeyEvent.KEYCODE_CAMERA:
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editwall);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		resources = getResources();
		defaultLabel = resources.getString(R.string.f_alm_default);
		listView = findViewById(R.id.listview);
		refreshList();
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		String fname = new String();
		String path = new String();
		int pos = 0;

		// Directory rows navigate. Other rows select and close the screen.
		if (isDirectoryItem[position]) {
			if (itemPaths[position].equals("<..>")) {
				if (depth > 0) {
					--depth;
					refreshList();
				}
			} else {
				pathSegments[depth] = itemPaths[position];
				depth++;
				refreshList();
				// A folder that can't be listed keeps the previous listing, so depth steps back to it.
				if (entries == null) {
					depth--;
				}
			}
		} else {
			if (itemPaths[position].equals("<<Default>>")) {
				SharedPreferences.Editor editor = prefs.edit();
				// The Default row stores the literal "Default" instead of a path.
				editor.putString("wall2tex", "Default");
				editor.commit();
				finish();
			} else {
				fname = itemPaths[position].toLowerCase();
				// Paths are rebuilt from the segments, e.g. depth 2 with sdcard and DCIM and file
				// a.jpg stores "/sdcard/DCIM/a.jpg".
				if (fname.matches(".*png") || fname.matches(".*jpg")) {
					SharedPreferences.Editor editor = prefs.edit();
					path = "/";
					for (pos = 0; pos < depth; pos++) {
						path += pathSegments[pos] + "/";
					}
					editor.putString("wall2tex", path + itemPaths[position]);
					editor.commit();
					finish();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Finishing on pause means the next visit starts again at the root with depth 0.
		finish();
	}

}
