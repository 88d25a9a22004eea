/*
 * Checks the wallpaper's background quad and the fading of its home panels through a
 * WallpaperHost. Each test writes preferences, starts the engine at a screen size, scrolls it with
 * onOffsetsChanged and reads the quads of the next drawn frame. A background is found as the first
 * quad of a frame and matched to a SpriteRenderer texture slot: 4 for the skin background, 27 and
 * 28 for picked images, whose own sizes sit at 17 and 18 in WallSlideshow's tables. Load retries
 * are driven by moving WallSlideshow.loadTimes back. Tests share static renderer state, so each
 * one destroys its host afterwards.
 */
package jp.syvelor.android.wall1;

import static jp.syvelor.android.wall1.WallpaperHost.at;
import static jp.syvelor.android.wall1.WallpaperHost.frame;
import static jp.syvelor.android.wall1.WallpaperHost.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/** The background, the home pages' fading and settings changed while running. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * A fresh folder per test holds the generated images, so a picked path exists only for that
	 * test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The default preferences of the Robolectric application; a commit here reaches the running
	 * engine, as the last test shows.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private WallpaperHost host;

	@After
	public void destroy() {
		// Null when a test failed before start. Destroy hides the engine, drops the surface and
		// destroys the service, so no render thread carries into the next test.
		if (host != null) host.destroy();
	}

	/**
	 * Stores wall_sprefver 2, the value SettingsTest shows the settings screen writing on first
	 * run, before the engine is created. Then it shows the surface and lets 300 ms of main-looper
	 * time pass.
	 */
	private void start(boolean preview, int width, int height) throws Exception {
		prefs.edit().putInt("wall_sprefver", 2).commit();
		host = new WallpaperHost(preview);
		host.show(width, height);
		run(300);
		frame(); // the layout is known once a frame is drawn
	}

	/**
	 * Writes an all-black RGB PNG of the given size and returns the file, so a test can store its
	 * path as wall1tex or wall2tex.
	 */
	private File image(String name, int width, int height) throws Exception {
		File file = new File(folder.getRoot(), name);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** The background's quad: the first of the frame, drawn from the given slot. */
	private static WallpaperHost.Draw background(int slot) throws InterruptedException {
		// Gives null rather than failing when the first quad comes from another slot, so a test
		// can assert that no background is drawn; frame() itself fails if no frame comes within 5
		// s.
		WallpaperHost.Draw first = frame().get(0);
		return first.slot == slot ? first : null;
	}

	@Test
	public void skinBackgroundPansWithTheScrollAndKindZeroDrawsNothing() throws Exception {
		start(false, 1080, 1920);
		// An x offset of 0.5 with a step of 0.25 is the middle of five pages.
		host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		WallpaperHost.Draw background = background(4);
		// The quad reaches x 1080 and y 1920, the whole screen.
		assertEquals(1080, background.vertices[2], 0);
		assertEquals(1920, background.vertices[1], 0);
		// texCoords[4] is the window's left edge. It is 128 texels into the 512-wide texture at
		// offset 0.5 and 256 at offset 1, so the window moves 256 texels over the whole scroll.
		assertEquals(128 / 512f, background.texCoords[4], 1e-6);
		host.engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
		assertEquals(256 / 512f, background(4).texCoords[4], 1e-6);

		// Kind "0" is committed while running; 200 ms later the first quad is no longer from slot
		// 4.
		prefs.edit().putString("wall1kind", "0").commit();
		run(200);
		assertNull(background(4));
	}

	@Test
	public void pickedImageIsFittedToTheScreenAndPannedInPortraitAndLandscape() throws Exception {
		// Both backgrounds are of kind "2" with picked files, one small and one large, the large
		// one with an upper-case extension.
		prefs.edit().putString("wall1kind", "2").putString("wall1tex", image("small.png", 800, 600).getPath())
				.putString("wall2kind", "2").putString("wall2tex", image("Large.PNG", 3000, 2000).getPath()).commit();
		start(false, 1080, 1920);
		// 800x600 is copied as it is into a 1024x1024 texture; the screen shows a 337x600 window of
		// it, 3.2 times enlarged, at half the free width when the scroll is halfway.
		assertEquals(800, WallSlideshow.textureWidths[17]);
		// SpriteRenderer's texture sizes are compared with a delta and WallSlideshow's exactly,
		// since they are kept as different types.
		assertEquals(1024, SpriteRenderer.textureWidths[27], 0);
		host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		WallpaperHost.Draw portrait = background(27);
		assertEquals(1920, portrait.vertices[1], 0);
		// 1920 / 600 = 3.2, and 1080 / 3.2 = 337.5 gives a 337-wide window; (800 - 337) / 2 =
		// 231.5 puts its left edge at 231.
		assertEquals(231 / 1024f, portrait.texCoords[4], 1e-6);
		assertEquals(337 / 1024f, portrait.texCoords[2] - portrait.texCoords[0], 1e-6);
		assertEquals(600 / 1024f, portrait.texCoords[1] - portrait.texCoords[5], 1e-6);

		// 3000x2000 shrinks to the screen's long side, 1920x1280, in a 2048x2048 texture.
		assertEquals(1920, WallSlideshow.textureWidths[18]);
		assertEquals(1280, WallSlideshow.textureHeights[18]);
		assertEquals(2048, SpriteRenderer.textureWidths[28], 0);
		// Turning the surface to 1920x1080 widens the background quad to 1920 within 100 ms.
		host.engine.onSurfaceChanged(host.holder, 0, 1920, 1080);
		run(100);
		assertEquals(1920, background(28).vertices[2], 0);

		// 300x500 is enlarged 4.27 times to the width of a 1280x720 screen: a 300x168 window of it,
		// centred on the image's height.
		prefs.edit().putString("wall2tex", image("narrow.png", 300, 500).getPath()).commit();
		host.engine.onSurfaceChanged(host.holder, 0, 1280, 720);
		run(200);
		WallpaperHost.Draw narrow = background(28);
		// texCoords[5] is the window's top and texCoords[1] its bottom, in texture units;
		// multiplying by the slot's texture height gives texels. Here 1280 / 300 = 4.27 and 720 /
		// 4.27 = 168.75, and (500 - 168) / 2 = 166 is the centred top.
		float windowTop = narrow.texCoords[5] * SpriteRenderer.textureHeights[28];
		float windowHeight = (narrow.texCoords[1] - narrow.texCoords[5]) * SpriteRenderer.textureHeights[28];
		assertEquals(168, windowHeight, 0.01);
		assertEquals((500 - windowHeight) / 2, windowTop, 1);
	}

	@Test
	public void unreadableImageGetsABlankTextureAndIsRetriedTenTimesAtMost() throws Exception {
		// later.png is first a file that doesn't decode, as on a device, then missing, then an image.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File later = new File(folder.getRoot(), "later.png");
		Files.write(later.toPath(), new byte[] { 1, 2, 3 });
		prefs.edit().putString("wall1kind", "2").putString("wall1tex", later.getPath())
				.putString("wall2kind", "2").putString("wall2tex", new File(folder.getRoot(), "never.jpg").getPath()).commit();
		start(false, 1080, 1920);
		// The undecodable file and the missing one both get a 32-pixel-wide blank texture.
		assertEquals(32, WallSlideshow.textureWidths[17]);
		assertEquals(32, WallSlideshow.textureWidths[18]);
		// Lets the first loads settle before retries are counted.
		run(600);
		// Slot 18's file never appears: ten 12 s shifts each bring a new load and the eleventh
		// does not, so retries stop after ten.
		for (int retry = 1; retry <= 10; retry++) {
			assertTrue("retry " + retry, retriedAfter12s(18));
		}
		assertFalse(retriedAfter12s(18));

		// Slot 17 keeps retrying after its file is deleted. Once the file is a real 100-pixel
		// image, one retry loads it, and a further shift brings no load, so a successful load ends
		// the retries.
		later.delete();
		assertTrue(retriedAfter12s(17));
		image("later.png", 100, 100);
		assertTrue(retriedAfter12s(17));
		assertEquals(100, WallSlideshow.textureWidths[17]);
		assertFalse(retriedAfter12s(17));
	}

	/** Moves the slot's last load 12 s back, as if that time had passed, and waits for a retry. */
	private static boolean retriedAfter12s(int slot) throws InterruptedException {
		long loaded = WallSlideshow.loadTimes[slot] - 12001;
		WallSlideshow.loadTimes[slot] = loaded;
		// Polls at most 50 times every 20 ms, about a second, for the loader to overwrite the
		// stamp; an unchanged stamp means no retry took place.
		for (int i = 0; i < 50 && WallSlideshow.loadTimes[slot] == loaded; i++) Thread.sleep(20);
		return WallSlideshow.loadTimes[slot] != loaded;
	}

	@Test
	public void panelsFadeByPageAndThePreviewShowsThemFully() throws Exception {
		// Five pages, the panels on the first only, panels at 85 % and texts at 60 %.
		prefs.edit().putString("deckview", "2").putString("semi", "1").putString("semi2", "3").commit();
		start(false, 1080, 1920);
		// xb centres a 960-wide layout in the view; top is the yoffs setting scaled to the view.
		int xb = (AppGlobals.viewWidth - 960) / 2, top = (int) (Settings.yoffs * AppGlobals.viewScale);
		// Offset 0 is the first page: panels in slot 1 at the set 0.85 and texts in slot 2 at
		// 0.60.
		host.engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
		List<WallpaperHost.Draw> frame = frame();
		assertEquals(0.85f, at(frame, 1, xb, top).alpha(), 1e-6);
		assertEquals(0.60f, at(frame, 2, xb + 40, top + 48).alpha(), 1e-6);
		// Offset 0.125 is halfway to the second page with a step of 0.25, so both alphas are
		// halved.
		host.engine.onOffsetsChanged(0.125f, 0, 0.25f, 0, 0, 0);
		frame = frame();
		assertEquals(0.85f * 0.5f, at(frame, 1, xb, top).alpha(), 1e-6);
		assertEquals(0.60f * 0.5f, at(frame, 2, xb + 40, top + 48).alpha(), 1e-6);
		// On the middle page the panel quad is not drawn at all.
		host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		assertNull(at(frame(), 1, xb, top));
		// Destroyed by hand because start replaces the field and @After destroys only the last
		// host.
		host.destroy();

		// As a preview the panel is drawn at alpha 1 even on the middle page, ignoring both the
		// page fading and the 85 % setting.
		start(true, 1080, 1920);
		host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		assertEquals(1f, at(frame(), 1, xb, top).alpha(), 0);
	}

	@Test
	public void settingsChangedWhileRunningTakeEffect() throws Exception {
		start(false, 1080, 1920);
		int xb = (AppGlobals.viewWidth - 960) / 2, top = (int) (Settings.yoffs * AppGlobals.viewScale);
		// The panel's texture id changes when the skin's textures are reloaded, which is how the
		// reload is detected.
		int panel = SpriteRenderer.textureIds[1];
		prefs.edit().putString("skin", "1").commit();
		run(200);
		assertNotEquals(panel, SpriteRenderer.textureIds[1]);
		// skinPending and reloadPending are clear again once the engine has applied the change.
		assertFalse(host.service.skinPending);

		prefs.edit().putString("wall1kind", "0").commit();
		run(200);
		assertNull(background(4));
		assertFalse(host.service.reloadPending);

		prefs.edit().putString("semi", "4").commit();
		run(200);
		// semi "4" gives alpha 0.36, the same level SettingsTest reads from OPACITY_LEVELS for the
		// last choice.
		assertEquals(0.36f, at(frame(), 1, xb, top).alpha(), 1e-6);

		// Committed with no wait before the refresh value, so the single 200 ms run must apply all
		// three: a new panel texture, alpha 1 and the skin background back at 128/512.
		prefs.edit().putString("wall1kind", "1").putString("semi", "0").commit();
		panel = SpriteRenderer.textureIds[1];
		prefs.edit().putInt("refresh", 7).commit();
		run(200);
		assertNotEquals(panel, SpriteRenderer.textureIds[1]);
		assertEquals(1f, at(frame(), 1, xb, top).alpha(), 0);
		assertEquals(128 / 512f, background(4).texCoords[4], 1e-6);
	}
}
