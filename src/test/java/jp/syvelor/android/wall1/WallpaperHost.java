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

/**
 * The wallpaper host's part, for the start and the tests: it creates the service and its engine,
 * attaches the engine as the host does, drives its surface, visibility and touches, and runs the
 * main looper while time passes.
 */
final class WallpaperHost {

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
		Object wrapper = unsafe.allocateInstance(Class.forName(
				"android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		engine.onCreate(holder);
	}

	void show(int width, int height) {
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGB_565, width, height);
		engine.onVisibilityChanged(true);
	}

	void destroy() {
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		controller.destroy();
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Lets the given time pass while the main looper runs, as on a device. */
	static void run(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
