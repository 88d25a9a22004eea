/*
 * Drives the settings activity PrefAct under Robolectric to open the BGM and image pickers, browse
 * a temporary folder tree from the root and store a pick. open taps a preference and builds the
 * activity that the tap started. labels and tap read and click the picker's ListView by its item
 * strings, where folders show as <name>, music as ♪name and the parent as <..>. browseToFiles runs
 * first in each picker, since every test browses there from the root. After a pick the tests check
 * the stored preferences, that the picker finishes, and the settings item's title or summary.
 */
package jp.syvelor.android.wall1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The BGM and image pickers, opened from the settings. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private PrefAct settings;
	private File files;

	@Before
	public void setUp() throws Exception {
		// Uses the canonical path, so the segments browseToFiles taps are real folder names with
		// no links or relative parts.
		files = new File(folder.getRoot().getCanonicalPath(), "files");
		new File(files, "empty").mkdirs();
		// Mixed-case extensions and other file types test the filters: mp3, ogg and wma for the
		// BGM picker, png and jpg for the image picker, and neither lists .txt or .gif.
		for (String name : new String[] { "a.mp3", "B.OGG", "c.wma", "x.png", "Y.JPG", "notes.txt", "z.gif" }) {
			new File(files, name).createNewFile();
		}
		// Image kind "2" enables the image items, which SettingsTest shows disabled at the default
		// kind.
		prefs.edit().putInt("wall_sprefver", 2).putString("wall1kind", "2").putString("wall2kind", "2").commit();
		settings = Robolectric.buildActivity(PrefAct.class).setup().get();
	}

	/** Taps the settings item and opens the screen that it starts. */
	private Activity open(String key) throws ClassNotFoundException {
		// performClick needs the preference screen. The started intent is taken from the
		// application's shadow and built by hand, since Robolectric records it without starting
		// it.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	private static Set<String> labels(Activity picker) {
		ListAdapter adapter = ((ListView) picker.findViewById(R.id.listview)).getAdapter();
		Set<String> labels = new HashSet<>();
		// Collected into a set, so the listing's order is not checked.
		for (int i = 0; i < adapter.getCount(); i++) labels.add((String) adapter.getItem(i));
		return labels;
	}

	private static void tap(Activity picker, String label) {
		ListView list = (ListView) picker.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(label)) {
				// Clicks position i with a null view, then idles the main looper so anything the
				// click posted has run before the next check.
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A missing label fails with the whole listing in the message.
		throw new AssertionError(label + " not in " + labels(picker));
	}

	/** Goes from the root into the test's folder. */
	private void browseToFiles(Activity picker) {
		// substring(1) drops the leading slash so split gives no empty first segment; for example
		// /tmp/x/files taps <tmp>, <x> and <files>.
		for (String segment : files.getPath().substring(1).split("/")) tap(picker, "<" + segment + ">");
	}

	@Test
	public void bgmPickerListsFoldersAndMusicAndStoresThePick() throws Exception {
		Activity picker = open("alarm1g");
		assertTrue(labels(picker).contains("Default"));
		browseToFiles(picker);
		assertEquals(new HashSet<>(Arrays.asList("<empty>", "♪a.mp3", "♪B.OGG", "♪c.wma")), labels(picker));
		// A folder that is gone by the time it is tapped can't be listed: the listing stays.
		new File(files, "empty").delete();
		tap(picker, "<empty>");
		tap(picker, "♪B.OGG");
		// alarm1bgm keeps the bare name and alarm1bgmfull the full path.
		assertEquals("B.OGG", prefs.getString("alarm1bgm", null));
		assertEquals(files.getPath() + "/B.OGG", prefs.getString("alarm1bgmfull", null));
		assertTrue(picker.isFinishing());
		// The item's title begins with a full-width space before the note sign.
		assertEquals("　♪B.OGG", settings.findPreference("alarm1g").getTitle());
	}

	@Test
	public void pickersGoUpByBackAndByTheUpEntryAndStoreDefaultAtTheRoot() throws Exception {
		Activity picker = open("alarm2g");
		browseToFiles(picker);
		tap(picker, "<empty>");
		// An empty folder lists only the up entry.
		assertEquals(new HashSet<>(Arrays.asList("<..>")), labels(picker));
		tap(picker, "<..>");
		assertTrue(labels(picker).contains("♪a.mp3"));
		// split gives an empty first element, so for /tmp/x/files (length 4) Back is pressed three
		// times, climbing from files to the root where Default is listed.
		for (int i = files.getPath().split("/").length - 1; i > 0; i--) {
			picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		tap(picker, "Default");
		assertEquals("Default", prefs.getString("alarm2bgm", null));
		// At the root, Default is stored as both the name and the full path.
		assertEquals("Default", prefs.getString("alarm2bgmfull", null));

		Activity wall = open("wall2tex");
		tap(wall, "Default");
		// The image picker stores Default the same way.
		assertEquals("Default", prefs.getString("wall2tex", null));
	}

	@Test
	public void imagePickerListsFoldersAndImagesAndStoresThePick() throws Exception {
		Activity picker = open("wall1tex");
		browseToFiles(picker);
		// Images are listed without a note sign, folders still in angle brackets.
		assertEquals(new HashSet<>(Arrays.asList("<empty>", "x.png", "Y.JPG")), labels(picker));
		new File(files, "empty").delete();
		tap(picker, "<empty>");
		tap(picker, "Y.JPG");
		// The image picker stores only the full path, which also becomes the item's summary.
		assertEquals(files.getPath() + "/Y.JPG", prefs.getString("wall1tex", null));
		assertTrue(picker.isFinishing());
		assertEquals(files.getPath() + "/Y.JPG", settings.findPreference("wall1tex").getSummary());
	}
}
