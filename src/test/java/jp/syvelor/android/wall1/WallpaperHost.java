/*
 * Builds the AJ0012 service with Robolectric, takes its WallEngine and calls the engine's
 * lifecycle methods in the host's order. onCreate runs in the constructor, surface creation, size
 * and visibility in show, and the reverse in destroy. Frames are read from the GL calls that
 * EGLContext.recorder collects on the render thread: frameCalls keeps the calls from the first
 * glClear to the second, frame turns them into Draw quads tied to SpriteRenderer's texture slots,
 * and at finds one quad by slot and corner. run advances the main looper in 20 ms steps of real
 * time, so posted work and broadcasts are handled while the render thread keeps drawing.
 */
package jp.syvelor.android.wall1;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * The wallpaper host's part, for the start and the tests: it creates the service and its engine,
 * attaches the engine as the host does, drives its surface, visibility and touches, and runs the
 * main looper while time passes.
 */
final class WallpaperHost {

	/**
	 * Fields start in this order: the service is created before onCreateEngine, and the holder
	 * comes from that engine.
	 */
	final ServiceController<AJ0012> controller = Robolectric.buildService(AJ0012.class).create();
	final AJ0012 service = controller.get();
	final WallEngine engine = (WallEngine) service.onCreateEngine();
	final SurfaceHolder holder = engine.getSurfaceHolder();

	WallpaperHost(boolean preview) throws Exception {
		// The host's engine wrapper, which the engine asks whether it is a preview. Its
		// constructor needs the host's binder, so it is allocated as it stands.
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
		// allocateInstance builds the object without running any constructor, so mIsPreview is the
		// only state set on it.
		Object wrapper = unsafe.allocateInstance(Class.forName(
				"android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		// onCreate runs once the wrapper is in place, so the engine sees the preview flag from its
		// start.
		engine.onCreate(holder);
	}

	void show(int width, int height) {
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGB_565, width, height);
		// Visibility comes last, after the surface has a size.
		engine.onVisibilityChanged(true);
	}

	void destroy() {
		// Hidden first, then the surface goes, then the service is destroyed.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		controller.destroy();
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both the current uptime; (x, y) is in surface pixels.
		engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** One textured or plain quad of a frame, as the stand-in GL was given it. */
	static final class Draw {
		int slot = -1;
		/**
		 * slot stays -1 for an untextured quad or for a texture id that is in no slot.
		 */
		float[] vertices, colors, texCoords;

		/**
		 * x and y are the third vertex, elements 4 and 5, and width runs from the first vertex to
		 * the second; alpha is the first vertex's colour alpha.
		 */
		float x() { return vertices[4]; }
		float y() { return vertices[5]; }
		float width() { return vertices[2] - vertices[0]; }
		float alpha() { return colors[3]; }
		/** The region's corner in the layout units of drawRegion, which halves them into texels. */
		int atlasX() { return Math.round(texCoords[4] * 2 * SpriteRenderer.textureWidths[slot]); }
		int atlasY() { return Math.round(texCoords[5] * 2 * SpriteRenderer.textureHeights[slot]); }
	}

	/** The GL calls of the next whole frame that the render thread draws. */
	static List<Object[]> frameCalls() throws InterruptedException {
		List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());
		// Recording can start in the middle of a frame, so waiting for two glClear calls ensures
		// one whole frame lies between them.
		EGLContext.recorder = calls;
		// Polls every 5 ms and fails after 5 s without a second clear.
		for (long end = System.currentTimeMillis() + 5000; clears(calls) < 2; Thread.sleep(5)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no frame drawn");
		}
		EGLContext.recorder = null;
		List<Object[]> frame = new ArrayList<>();
		// Read under the list's own lock, the one the synchronized list takes for the render
		// thread's adds.
		synchronized (calls) {
			int clears = 0;
			for (Object[] call : calls) {
				if (call[0].equals("glClear")) clears++;
				// Keeps the first glClear and the calls after it, up to the second clear, which
				// starts the next frame.
				if (clears == 1) frame.add(call);
			}
		}
		return frame;
	}

	private static int clears(List<Object[]> calls) {
		synchronized (calls) {
			int clears = 0;
			for (Object[] call : calls) if (call[0].equals("glClear")) clears++;
			return clears;
		}
	}

	/** The quads of the next whole frame. */
	static List<Draw> frame() throws InterruptedException {
		List<Draw> draws = new ArrayList<>();
		Draw next = new Draw();
		boolean textured = false;
		int texture = 0;
		for (Object[] call : frameCalls()) {
			switch ((String) call[0]) {
				// Textured state follows glEnable and glDisable of GL_TEXTURE_2D; the bound id is
				// argument 2, after the target.
				case "glEnable": if ((Integer) call[1] == GL10.GL_TEXTURE_2D) textured = true; break;
				case "glDisable": if ((Integer) call[1] == GL10.GL_TEXTURE_2D) textured = false; break;
				case "glBindTexture": texture = (Integer) call[2]; break;
				// The arrays are argument 4 of each pointer call. Each glDrawArrays closes one
				// quad with the pointers set since the previous draw, so a quad that sets no
				// colour pointer has null colours.
				case "glVertexPointer": next.vertices = (float[]) call[4]; break;
				case "glColorPointer": next.colors = (float[]) call[4]; break;
				case "glTexCoordPointer": next.texCoords = (float[]) call[4]; break;
				case "glDrawArrays":
					if (textured) {
						// If several slots share the id, the last one wins.
						for (int slot = 0; slot < SpriteRenderer.textureIds.length; slot++) {
							if (SpriteRenderer.textureIds[slot] == texture) next.slot = slot;
						}
					}
					draws.add(next);
					next = new Draw();
					break;
			}
		}
		return draws;
	}

	/** The quad of the slot drawn with its corner at (x, y) in the layout, or null. */
	static Draw at(List<Draw> frame, int slot, int x, int y) {
		for (Draw draw : frame) {
			// Corners are rounded to whole layout units before they are compared.
			if (draw.slot == slot && Math.round(draw.x()) == x && Math.round(draw.y()) == y) return draw;
		}
		return null;
	}

	/** Lets the given time pass while the main looper runs, as on a device. */
	static void run(long millis) throws InterruptedException {
		// Sleeps in real time so the other threads move on, and every 20 ms runs whatever is due
		// on the main looper.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
