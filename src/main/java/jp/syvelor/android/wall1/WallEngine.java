/*
 * Live wallpaper engine. It feeds input and system state into AppGlobals, which RenderThread
 * reads. Surface creation starts a render thread, and destruction stops and joins it. Size changes
 * record the dimensions and orientation and flag a renderer re-init. Visibility switches the
 * orientation sensor and signal-strength listeners on or off and pauses or resumes rendering.
 * Touches, scroll offsets and surface changes refresh lastInputTime, which keeps eco-mode
 * throttling from starting.
 */
package jp.syvelor.android.wall1;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public final class WallEngine extends WallpaperService.Engine implements SensorEventListener {

	final AJ0012               host;
	private RenderThread       renderThread = null;
	private PhoneStateListener phoneListener;
	private Sensor             orientationSensor;
	private boolean            registered = false;
	/**
	 * Raw signal reading written by SignalListener, either GSM ASU or CDMA dBm.
	 */
	int                        signalLevel;

	public WallEngine(AJ0012 host) {
		// Engine is an inner class of WallpaperService, so the enclosing service instance is given
		// explicitly.
		host.super();
		this.host = host;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		// Stored globally for use by onVisibilityChanged when it registers and unregisters
		// listeners.
		AppGlobals.telephonyManager = (TelephonyManager) host.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		AppGlobals.sensorManager = (SensorManager) host.getSystemService(android.content.Context.SENSOR_SERVICE);
		// Its values[0] in onSensorChanged is the azimuth in degrees.
		orientationSensor = AppGlobals.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		setTouchEventsEnabled(true);
		phoneListener = new SignalListener(this);
	}

	@Override
	public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		// Horizontal scroll fraction of the home screen. Scrolling also counts as input.
		AppGlobals.scrollX = xOffset;
		AppGlobals.lastInputTime = AppGlobals.currentTimeMillis();
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		final float[] values = event.values;
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			AppGlobals.azimuth = values[0];
		}
	}

	@Override
	public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);

		// surfaceChanged makes the render thread re-run SpriteRenderer.initialize on its next frame.
		// orientation is 1 only when width exceeds height.
		AppGlobals.surfaceWidth = width;
		AppGlobals.surfaceHeight = height;
		AppGlobals.surfaceChanged = true;
		AppGlobals.orientation = (width <= height) ? 0 : 1;

		AppGlobals.lastInputTime = AppGlobals.currentTimeMillis();
	}

	@Override
	public final void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		// One render thread per surface, drawing through the engine's own holder.
		// onSurfaceDestroyed stops it.
		renderThread = new RenderThread(host, getSurfaceHolder());
		renderThread.start();
	}

	@Override
	public final void onSurfaceDestroyed(SurfaceHolder holder) {
		// Asks the timer to exit before the render thread is joined. stopAndJoin asks again after
		// the join.
		AppGlobals.timer.requestExit();
		super.onSurfaceDestroyed(holder);
		if (renderThread != null) {
			renderThread.stopAndJoin();
			renderThread = null;
		}
	}

	@Override
	public final void onTouchEvent(MotionEvent event) {
		final int action = event.getAction();

		// Every touch event counts as input for eco throttling.
		AppGlobals.lastInputTime = AppGlobals.currentTimeMillis();
		AppGlobals.touchRawX = (int) event.getRawX();
		AppGlobals.touchRawY = (int) event.getRawY();

		// Raw touch position scaled by viewScale, e.g. x 400 with viewScale 0.5 gives 200.
		AppGlobals.touchX = (int) (AppGlobals.touchRawX * AppGlobals.viewScale);
		AppGlobals.touchY = (int) (AppGlobals.touchRawY * AppGlobals.viewScale);

		// A new press clears tapHandled, so each tap can be handled once. Up or cancel ends the
		// touch.
		if (action == MotionEvent.ACTION_DOWN) {
			AppGlobals.touching = true;
			AppGlobals.tapHandled = false;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			AppGlobals.touching = false;
		}
	}

	@Override
	public final void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);

		// Lets the render side tell the preview from the installed wallpaper.
		AppGlobals.preview = isPreview();

		if (visible) {
			renderThread.resumeRendering();
			// The registered flag prevents double registration. Because it is set in finally, it
			// is set even if a registration throws.
			if (registered == false) {
				try {
					AppGlobals.sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
					AppGlobals.telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				} finally {
					registered = true;
				}
			}
		} else {
			if (registered) {
				try {
					AppGlobals.sensorManager.unregisterListener(this);
					AppGlobals.telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
				} finally {
					registered = false;
				}
			}
			// Rendering pauses only after the listeners are removed.
			renderThread.pauseRendering();
		}
	}

}
