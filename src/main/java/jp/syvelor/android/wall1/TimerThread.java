/*
 * Runs a background loop that sleeps 15 ms in fast polling or 250 ms otherwise, then runs each of
 * eight periodic tasks whose interval from INTERVALS_MS has passed since its last run. Calendar,
 * slides, Wi-Fi, alarms and storage have tasks; indexes 1, 4 and 7 have none but their timestamps
 * still advance. The loop ends once requestExit clears running.
 */
package jp.syvelor.android.wall1;

public final class TimerThread extends Thread {
	private static final long[] INTERVALS_MS = {50, 200, 500, 1000, 1500, 2000, 3000, 5000};

	private long[] lastRun = new long[8];
	public volatile boolean running     = true;
	public volatile boolean fastPolling = true;
	private long now;
	private int index;

	public TimerThread() {
		for (int i = 0; i < 8; i++) lastRun[i] = 0;
		now = System.currentTimeMillis();
	}

	public final void restartFastPolling() {
		fastPolling = true;
		// Zeroing the timestamps makes every task due on the next pass.
		for (int i = 0; i < 8; i++) lastRun[i] = 0;
	}

	public final void disableFastPolling() { fastPolling = false; }
	public final void requestExit()        { running = false; }

	public final void run() {
		while (running) {
			try { sleep(fastPolling ? 15 : 250); } catch (Exception ignored) {}
			now = System.currentTimeMillis();
			for (index = 0; index < 8; index++) {
				// Example: index 2 waits 500 ms, so with lastRun 1000 it runs once now exceeds
				// 1500.
				if (now - INTERVALS_MS[index] > lastRun[index]) {
					switch (index) {
						case 0: DeviceInfo.updateCalendar();  break;
						case 2: WallSlideshow.tickSlides();       break;
						case 3: DeviceInfo.updateWifi(); break;
						case 5:
							// The alarmFired check keeps an alarm from firing again during its 45
							// s due window.
							if (!AppGlobals.alarmFired[0] && AppGlobals.checkAlarm(0) == 999) AppGlobals.setAlarm(0);
							if (!AppGlobals.alarmFired[1] && AppGlobals.checkAlarm(1) == 999) AppGlobals.setAlarm(1);
							AppGlobals.expireAlarms();
							break;
						case 6: DeviceInfo.updateStorage();   break;
					}
					// The timestamp is taken after the task finishes, so a slow task pushes its
					// next run back.
					lastRun[index] = System.currentTimeMillis();
				}
			}
		}
	}
}
