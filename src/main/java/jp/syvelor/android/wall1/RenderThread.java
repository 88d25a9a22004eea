/*
 * Render loop thread for the wallpaper. run sets up an EGL context and window surface on the given
 * holder, then draws HudRenderer frames and swaps buffers until stopAndJoin is called. Other
 * threads steer it through volatile flags and shared AppGlobals state. pause and resume set the
 * paused flag, WallEngine sets surfaceChanged, and the host sets pending reload and skin work. In
 * eco mode it throttles frames after input stops. EGL objects are released on the same thread
 * after the loop ends.
 */
package jp.syvelor.android.wall1;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public final class RenderThread extends Thread {

	final AJ0012 host;

	protected GL10     gl = null;

	private EGL10      egl;
	/**
	 * Set from other threads and checked by the loop each pass, hence volatile.
	 */
	private volatile boolean stopRequested = false;
	private volatile boolean paused = false;
	private EGLContext eglContext = null;
	private EGLDisplay eglDisplay = null;
	private EGLSurface eglSurface = null;
	private EGLConfig  eglConfig = null;
	private SurfaceHolder holder;

	public RenderThread(AJ0012 host, SurfaceHolder holder) {
		this.host = host;
		this.holder = holder;
	}

	/**
	 * While paused, the loop sleeps in 64 ms steps and draws nothing. Fast polling is turned off,
	 * and the input time is reset.
	 */
	public final void pauseRendering() {
		paused = true;
		if (AppGlobals.timer != null)
			AppGlobals.timer.disableFastPolling();
		AppGlobals.lastInputTime = AppGlobals.currentTimeMillis();
	}

	public final void resumeRendering() {
		paused = false;
		if (AppGlobals.timer != null)
			AppGlobals.timer.restartFastPolling();
		AppGlobals.lastInputTime = AppGlobals.currentTimeMillis();
	}

	/**
	 * Blocks the caller until run returns, which happens after the EGL teardown. If the wait is
	 * interrupted, the interrupt flag is restored and the join is skipped.
	 */
	public final void stopAndJoin() {
		synchronized (this) {
			stopRequested = true;
		}
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		AppGlobals.timer.requestExit();
	}

	@Override
	public final void run() {

		EGLConfig[] config;
		// RGB565, no alpha, 8-bit depth buffer
		final int   attrs[] = new int [] {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 8, EGL10.EGL_NONE};
		// Filled by eglInitialize with the major and minor version.
		final int   version[] = new int[] { -1, -1 };
		int[]       numCfg = new int[1];

		egl = (EGL10) EGLContext.getEGL();
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		if (egl.eglInitialize(eglDisplay,  version)) {

			config = new EGLConfig[1];

			if (egl.eglChooseConfig(eglDisplay, attrs, config, 1, numCfg)) {

				eglConfig = config[0];
				eglContext = egl.eglCreateContext(eglDisplay, eglConfig,  EGL10.EGL_NO_CONTEXT, null);

				// Unbinds any current context before the window surface is created.
				egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

				eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);

				// gl is set and the context is made current only when a window surface exists.
				if (eglSurface != EGL10.EGL_NO_SURFACE) {
					gl = (GL10) eglContext.getGL();
					egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
				}

			}

		}

		SpriteRenderer.initialize(gl);

		AppGlobals.initGraphics();

		while (!stopRequested) {

			if (paused) {
				try {
					Thread.sleep(64);
				} catch (Exception e) {}
				continue;
			}

			// Set by WallEngine.onSurfaceChanged. The renderer is re-initialized here so that it
			// runs on this thread, which holds the GL context.
			if (AppGlobals.surfaceChanged) {
				SpriteRenderer.initialize(gl);
				AppGlobals.surfaceChanged = false;
			}

			if (host.reloadPending) {
				// The reload runs first, and then the slideshow slots reset.
				AJ0012.runReload(host);
				WallSlideshow.resetSlots();
			}

			if (host.skinPending) {
				AJ0012.runSkin(host);
				WallSlideshow.loadSkinTextures();
			}

			HudRenderer.draw(gl);
			// Shows the frame just drawn.
			egl.eglSwapBuffers(eglDisplay, eglSurface);

			// throttle in eco mode once no new input arrived for 300 ms
			if (AppGlobals.ecoActive) {
				// Waits in 80 ms steps, up to 12 (960 ms). It stops early when eco mode ends or
				// new input refreshes lastInputTime.
				if (AppGlobals.currentTimeMillis() > AppGlobals.lastInputTime + 300) {
					for (int i = 0; i < 12; i++) {
						if (AppGlobals.ecoActive) {
							if (System.currentTimeMillis() > AppGlobals.lastInputTime + 300) {
								try {
									Thread.sleep(80);
								} catch (Exception e) {}
							} else {
								break;
							}
						} else {
							break;
						}
					}
				}
			}

		}

		// Teardown runs in reverse order of setup: unbind, destroy the surface, then the context,
		// then terminate the display.
		if (eglSurface != null) {
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(eglDisplay, eglSurface);
			eglSurface = null;
		}

		if (eglContext != null) {
			egl.eglDestroyContext(eglDisplay, eglContext);
			eglContext = null;
		}

		if (eglDisplay != null) {
			egl.eglTerminate(eglDisplay);
			eglDisplay = null;
		}

	}

}
