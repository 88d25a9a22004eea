/*
 * Draws one frame of a heads-up display over the slideshow wallpaper on each draw call. Each frame
 * clears the screen, updates the pulse oscillators and the eco flag, and draws the wallpaper. It
 * then draws either the alarm overlay or the clock panel, notification strip, Wi-Fi/storage panel
 * and battery panel, stacked down from the top offset. The static fields message, messageMode,
 * phase and phaseStart hold the strip's state. showMessage starts or replaces a message, and draw
 * advances or ends it by elapsed time. A tap on the Wi-Fi button is only recorded while drawing;
 * the Wi-Fi toggle and the message changes run after SpriteRenderer.finish.
 */
package jp.syvelor.android.wall1;

import android.content.Context;
import android.net.wifi.WifiManager;

import javax.microedition.khronos.opengles.GL10;

/** Draws the clock, the Wi-Fi/storage and battery panels, the alarm overlay and the notification strip. */
public final class HudRenderer {

	/**
	 * Decimal digits of the last value passed to splitDigits, units at index 0, shared by every
	 * caller in draw, so each caller must read them before the next split.
	 */
	private static final int[] digits = new int[8];

	// message shown in the notification strip, -1 when none
	private static int message = -1;
	// strip animation: 0 idle, 1 sliding in, 2 shown, 3 sliding out
	private static int phase = 0;
	// 0: message fades in and out, 1: message pulses until cleared
	private static int messageMode = 0;
	/**
	 * Time from AppGlobals.currentTimeMillis at which the current phase began; both the slide
	 * height and the mode 0 fade are measured from it.
	 */
	private static long phaseStart = 0;

	/**
	 * Skin 3, or skin 1 with both alarms off, clears the message and starts nothing. When no
	 * message is shown, skin 2 starts a slide-in and other skins open the strip directly. When one
	 * is shown, the new message and mode replace it. A slide-in keeps its start time, so it
	 * continues from its current height.
	 */
	private static void showMessage(int newMessage, int newMode) {
		if (Settings.skin == 3 || (Settings.skin == 1 && !Settings.alarm1On && !Settings.alarm2On)) {
			message = -1;
			return;
		}
		if (message == -1) {
			message = newMessage;
			messageMode = newMode;
			if (Settings.skin == 2) {
				phase = 1;
				phaseStart = AppGlobals.currentTimeMillis();
			} else {
				phase = 2;
				phaseStart = AppGlobals.currentTimeMillis();
			}
		} else {
			message = newMessage;
			messageMode = newMode;
			// A strip that is sliding out restarts as a slide-in, and resetting phaseStart makes
			// its height grow again from zero.
			if (phase == 3) {
				phase = 1;
				phaseStart = AppGlobals.currentTimeMillis();
			}
			// Resetting phaseStart on an open strip restarts the mode 0 fade-in for the replacing
			// message.
			if (phase == 2) {
				phase = 2;
				phaseStart = AppGlobals.currentTimeMillis();
			}
		}
	}

	/**
	 * Peels off one decimal place at a time from the top. For example, 2024 gives digits[3..0] =
	 * 2,0,2,4 and topDigit 3. digits[7] takes whatever is left above seven places.
	 */
	private static void splitDigits(int value) {
		digits[7] = value / 10000000;
		int v = value % 10000000;
		digits[6] = v / 1000000;
		v = v % 1000000;
		digits[5] = v / 100000;
		v = v % 100000;
		digits[4] = v / 10000;
		v = v % 10000;
		digits[3] = v / 1000;
		v = v % 1000;
		digits[2] = v / 100;
		v = v % 100;
		digits[1] = v / 10;
		digits[0] = v % 10;
		// index of the highest non-zero digit
		topDigit = 0;
		// Scanning downward means the first non-zero digit found is the highest one; for 0 the
		// loop finds none and topDigit stays 0, so callers still draw a single 0.
		for (int i = 7; i >= 0; i--) {
			if (digits[i] != 0) {
				topDigit = i;
				break;
			}
		}
	}

	/**
	 * The digit loops run from topDigit down to 0, which is how leading zeros are left out.
	 */
	private static int topDigit;

	/**
	 * Besides drawing, this updates eco state, lastInputTime, tapHandled, alarmFired and the strip
	 * state, so calling it is what advances the display's timers and input handling.
	 */
	public static void draw(GL10 gl) {
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_BLEND);
		SpriteRenderer.enableBlend();
		SpriteRenderer.resetColor();
		SpriteRenderer.resetAlpha();

		// sine oscillators used for pulsing alpha
		for (int i = 0; i < 2; i++) {
			// Periods are 200 ms for pulse[0] and 400 ms for pulse[1]; e.g. a time with t % 400 =
			// 100 gives angle 100 * 360 / 400 = 90 and pulse[1] = 1.
			int angle = (int) (AppGlobals.currentTimeMillis() % (200 + i * 200)) * 360 / (200 + i * 200);
			AppGlobals.pulse[i] = (float) (Math.sin(angle / 180f * Math.PI));
		}
		// Under battery status 2 or 3, eco 2 sets ecoActive at once and eco 1 sets it after 10 s.
		if ((DeviceInfo.batteryStatus == 2 || DeviceInfo.batteryStatus == 3) && Settings.eco != 0) {
			if (Settings.eco == 2) {
				AppGlobals.ecoActive = true;
			} else if (Settings.eco == 1) {
				// lastInputTime is kept current elsewhere in this method while the battery
				// condition fails, so the 10 s count starts when it first holds.
				if (AppGlobals.currentTimeMillis() > AppGlobals.lastInputTime + 10000) {
					AppGlobals.ecoActive = true;
				} else {
					AppGlobals.ecoActive = false;
				}
			}
		} else {
			// Resetting lastInputTime every frame while the condition fails makes eco 1 count its 10 s
			// from when the condition first holds.
			AppGlobals.lastInputTime = AppGlobals.currentTimeMillis();
			AppGlobals.ecoActive = false;
		}

		WallSlideshow.drawCurrent();

		SpriteRenderer.setupProjection();
		WallSlideshow.updateBlend();

		// Settings.yoffs is scaled by viewScale, so the vertical offset grows with the view scale.
		int top = (int) (Settings.yoffs * AppGlobals.viewScale);
		// Offsets the 960-wide layout by half the spare width. For example, viewWidth 1080 gives
		// xb 60.
		int xb = (AppGlobals.viewWidth - 960) / 2;

		// While either alarm flag is set, the overlay replaces all panels, and the Wi-Fi tap check
		// below is not run.
		if (AppGlobals.alarmFired[0] || AppGlobals.alarmFired[1]) {
			SpriteRenderer.setupSimpleProjection();
			xb = (AppGlobals.viewWidth - 960) / 2;
			top = (int) (Settings.yoffs * AppGlobals.viewScale);
			// With pulse[1] in -1..1, the dimming fill ranges from 0.2 to 0.4 alpha and the
			// overlay image from 0.6 to 1.0.
			float barA = 0.3f + AppGlobals.pulse[1] * 0.1f;
			SpriteRenderer.fillRect(AppGlobals.viewWidth, AppGlobals.viewHeight, barA);
			SpriteRenderer.setAlpha(0.8f + AppGlobals.pulse[1] * 0.2f);
			SpriteRenderer.drawRegion(9, xb, top, 960, 352, 0, 0);
			// Each digit is a 72-px cell in row 384 of texture 9, so hh 7 draws cells 0 and 7, at
			// source x 0 and 504.
			SpriteRenderer.drawRegion(9, xb + 616, top + 224, 72, 96, (DeviceInfo.hh / 10) * 72, 384);
			SpriteRenderer.drawRegion(9, xb + 688, top + 224, 72, 96, (DeviceInfo.hh % 10) * 72, 384);
			SpriteRenderer.drawRegion(9, xb + 776, top + 224, 72, 96, (DeviceInfo.mm / 10) * 72, 384);
			SpriteRenderer.drawRegion(9, xb + 848, top + 224, 72, 96, (DeviceInfo.mm % 10) * 72, 384);
			SpriteRenderer.resetAlpha();
			SpriteRenderer.setupProjection();
			// a tap dismisses the ringing alarms
			if (AppGlobals.touching && !AppGlobals.tapHandled) {
				// Setting tapHandled marks the tap as used, so it is handled only once.
				AppGlobals.tapHandled = true;
				// Each fired alarm stops only its own BgmPlayer channel, so an alarm that has not
				// fired keeps its state.
				if (AppGlobals.alarmFired[0]) {
					AppGlobals.alarmFired[0] = false;
					BgmPlayer.stop(0);
				}
				if (AppGlobals.alarmFired[1]) {
					AppGlobals.alarmFired[1] = false;
					BgmPlayer.stop(1);
				}
			}
		} else {
			if (AppGlobals.preview) {
				// Preview forces both alphas to 1 for drawing; the saved values are written back
				// once the panels are done.
				savedPanelAlpha = AppGlobals.panelAlpha;
				savedTextAlpha = AppGlobals.textAlpha;
				AppGlobals.textAlpha = 1f;
				AppGlobals.panelAlpha = 1f;
			}
			// Panels are drawn only while either alpha is at least 0.01. Otherwise wifiTapped is
			// cleared, so no tap is acted on.
			if (AppGlobals.panelAlpha >= 0.01f || AppGlobals.textAlpha >= 0.01f) {
				// The colon drawn when eco is off is at full text alpha for the first 500 ms of
				// each DeviceInfo.ms % 1000 cycle and at 0.35 of it for the rest.
				float onOff = DeviceInfo.ms % 1000 < 500 ? 1f : 0.35f;
				SpriteRenderer.setAlpha(AppGlobals.panelAlpha);
				SpriteRenderer.drawRegion(1, xb, top, 960, 176, 0, 0);
				SpriteRenderer.setAlpha(AppGlobals.textAlpha);
				if (Settings.angleEnabled) {
					// The compass sprite turns opposite to the azimuth; an azimuth of 90 draws it
					// at 270.
					SpriteRenderer.drawSpriteRotated(xb + 861, top + 89, 360f - AppGlobals.azimuth);
				}
				// Clock digits are 54-px cells in row 0; tens come from hh / 10 and units from hh
				// % 10.
				SpriteRenderer.drawRegion(2, xb + 40, top + 48, 54, 92, (DeviceInfo.hh / 10) * 54, 0);
				SpriteRenderer.drawRegion(2, xb + 92, top + 48, 54, 92, (DeviceInfo.hh % 10) * 54, 0);
				SpriteRenderer.drawRegion(2, xb + 164, top + 48, 54, 92, (DeviceInfo.mm / 10) * 54, 0);
				SpriteRenderer.drawRegion(2, xb + 216, top + 48, 54, 92, (DeviceInfo.mm % 10) * 54, 0);
				// ecoActive hides the seconds and keeps the colon steady.
				if (AppGlobals.ecoActive) {
					SpriteRenderer.drawRegion(2, xb + 147, top + 48, 18, 92, 544, 0);
				} else {
					SpriteRenderer.setAlpha(AppGlobals.textAlpha * onOff);
					SpriteRenderer.drawRegion(2, xb + 147, top + 48, 18, 92, 544, 0);
					SpriteRenderer.setAlpha(AppGlobals.textAlpha);
					// Seconds use smaller 40-px cells in row 896 and sit lower (top + 69) than the
					// hour and minute digits.
					SpriteRenderer.drawRegion(2, xb + 282, top + 69, 40, 64,
							(DeviceInfo.ss / 10) * 40, 896);
					SpriteRenderer.drawRegion(2, xb + 320, top + 69, 40, 64,
							(DeviceInfo.ss % 10) * 40, 896);
				}
				if (AppGlobals.japaneseLocale) {
					SpriteRenderer.drawRegion(2, xb + 448, top + 32, 304, 112, 720, 368);
					// Only digits[3..0] are drawn, so the year shows as four digits.
					splitDigits(DeviceInfo.year);
					SpriteRenderer.drawRegion(2, xb + 432, top + 43, 28, 36, digits[3] * 28, 144);
					SpriteRenderer.drawRegion(2, xb + 456, top + 43, 28, 36, digits[2] * 28, 144);
					SpriteRenderer.drawRegion(2, xb + 480, top + 43, 28, 36, digits[1] * 28, 144);
					SpriteRenderer.drawRegion(2, xb + 504, top + 43, 28, 36, digits[0] * 28, 144);
					// yearMinus1988 is drawn as two digits, e.g. 36 draws cells 3 and 6.
					SpriteRenderer.drawRegion(2, xb + 657, top + 43, 28, 36,
							(DeviceInfo.yearMinus1988 / 10) * 28, 144);
					SpriteRenderer.drawRegion(2, xb + 681, top + 43, 28, 36,
							(DeviceInfo.yearMinus1988 % 10) * 28, 144);
					// The tens digit appears only for months 10 to 12, and source x 34 is the
					// fixed cell for digit 1.
					if (DeviceInfo.month > 9) {
						SpriteRenderer.drawRegion(2, xb + 402, top + 94, 34, 44, 34, 96);
					}
					SpriteRenderer.drawRegion(2, xb + 432, top + 94, 34, 44, (DeviceInfo.month % 10) * 34, 96);
					if (DeviceInfo.date > 9) {
						SpriteRenderer.drawRegion(2, xb + 507, top + 94, 34, 44,
								(DeviceInfo.date / 10) * 34, 96);
					}
					SpriteRenderer.drawRegion(2, xb + 537, top + 94, 34, 44,
							(DeviceInfo.date % 10) * 34, 96);
					// holiday picks source column 752 or 886, and dayOfWeek picks a 50-px row.
					SpriteRenderer.drawRegion(2, xb + 623, top + 92, 134, 50,
							DeviceInfo.holiday ? 752 : 886, DeviceInfo.dayOfWeek * 50);
				} else {
					splitDigits(DeviceInfo.year);
					SpriteRenderer.drawRegion(2, xb + 672, top + 115, 28, 36, digits[3] * 28, 144);
					SpriteRenderer.drawRegion(2, xb + 692, top + 115, 28, 36, digits[2] * 28, 144);
					SpriteRenderer.drawRegion(2, xb + 712, top + 115, 28, 36, digits[1] * 28, 144);
					SpriteRenderer.drawRegion(2, xb + 732, top + 115, 28, 36, digits[0] * 28, 144);
					// Month names sit in two columns of six 56-px rows from y 544: month 3 reads
					// column 0 at y 656, month 9 reads column 256 at y 656.
					if (DeviceInfo.month <= 6) {
						SpriteRenderer.drawRegion(3, xb + 435, top + 67, 256, 56,
								0, (DeviceInfo.month - 1) * 56 + 544);
					} else {
						SpriteRenderer.drawRegion(3, xb + 435, top + 67, 256, 56,
								256, (DeviceInfo.month - 7) * 56 + 544);
					}
					if (DeviceInfo.date > 9) {
						SpriteRenderer.drawRegion(2, xb + 698, top + 66, 34, 44,
								(DeviceInfo.date / 10) * 34, 96);
					}
					SpriteRenderer.drawRegion(2, xb + 726, top + 66, 34, 44,
							(DeviceInfo.date % 10) * 34, 96);
					SpriteRenderer.drawRegion(3, xb + 572, top + 25, 192, 40,
							528, DeviceInfo.dayOfWeek * 40 + 544);
				}

				// === ALARM1 / ALARM2 indicator strip (skin variants) ===
				SpriteRenderer.resetAlpha();
				// The strip starts directly under the 176-px clock panel.
				top += 176;
				int stripHeight = 0;
				// The first condition is the one under which showMessage hides the strip. Skin 2
				// also hides it when no message is shown and both alarms are off.
				if (Settings.skin == 3 || (Settings.skin == 1 && !Settings.alarm1On && !Settings.alarm2On)) {
					stripHeight = 0;
				} else if (message == -1 && Settings.skin == 2 && !Settings.alarm1On && !Settings.alarm2On) {
					stripHeight = 0;
				} else {
					// With skin 2 and an alarm on, the strip stays open to show the alarm icons: a
					// slide-in finishes at once, and a slide-out drops the message without
					// shrinking the strip.
					if (Settings.skin == 2 && (Settings.alarm1On || Settings.alarm2On)) {
						stripHeight = 58;
						if (phase == 1) phase = 2;
						if (phase == 3) { phase = 0; message = -1; }
					}
					float alpha;
					// Height animation applies only to skins other than 0 and 1, and only outside
					// phase 2. All other cases draw the full 58-px strip at full alpha.
					if (Settings.skin != 0 && Settings.skin != 1 && phase != 2) {
						if (phase == 1) {
							// Slide-in lasts 360 ms: after 180 ms the height is 180 * 58 / 360 =
							// 29 and alpha 0.5. Reaching 58 moves to phase 2 and restarts the
							// timer for the message fade.
							stripHeight = (int) ((AppGlobals.currentTimeMillis() - phaseStart) * 58 / 360);
							if (stripHeight >= 58) { stripHeight = 58; phase = 2; phaseStart = AppGlobals.currentTimeMillis(); }
							alpha = stripHeight / 58f;
						} else if (phase == 3) {
							// Slide-out lasts 600 ms: after 300 ms the height is 58 - 29 = 29;
							// reaching 0 ends the message.
							stripHeight = 58 - (int) ((AppGlobals.currentTimeMillis() - phaseStart) * 58 / 600);
							if (stripHeight <= 0) { stripHeight = 0; phase = 0; message = -1; }
							alpha = stripHeight / 58f;
						} else {
							alpha = 1f;
						}
					} else {
						stripHeight = 58;
						alpha = 1f;
					}
					// Alarm icons and message text are drawn only once the strip is fully open at
					// 58 px.
					if (stripHeight <= 0) {
						stripHeight = 0;
					} else {
						SpriteRenderer.setAlpha(alpha * AppGlobals.panelAlpha);
						SpriteRenderer.drawRegion(1, xb, top, 960, stripHeight, 0, 624);
						if (stripHeight >= 58) {
							SpriteRenderer.setAlpha(AppGlobals.textAlpha);
							if (Settings.alarm1On) {
								SpriteRenderer.drawRegion(2, xb + 101, top + 13, 48, 32, 544, 896);
							}
							if (Settings.alarm2On) {
								SpriteRenderer.drawRegion(2, xb + 158, top + 13, 48, 32, 608, 896);
							}
							if (message != -1) {
								switch (messageMode) {
									case 0: {
										float wAlpha = 1f;
										// dt counts 17-ms steps: fade in over 0 to 60, hold to
										// 240, fade out from 240 to 300. For example, 4590 ms
										// elapsed gives dt 270 and alpha 1 - 30/60 = 0.5. At 300
										// the message ends without drawing.
										long dt = (AppGlobals.currentTimeMillis() - phaseStart) / 17;
										if (dt <= 60) {
											wAlpha = dt / 60f;
										} else if (dt < 300) {
											if (dt >= 240) wAlpha = 1f - (dt - 240) / 60f;
										} else {
											// Skins 0, 1 and 3 drop the message at once, while
											// skin 2 starts the slide-out. The break skips drawing
											// the text this frame.
											if (Settings.skin == 0 || Settings.skin == 3 || Settings.skin == 1) {
												phase = 0;
												message = -1;
											} else if (Settings.skin == 2) {
												phase = 3;
												phaseStart = AppGlobals.currentTimeMillis();
											}
											break;
										}
										SpriteRenderer.setAlpha(wAlpha * AppGlobals.textAlpha);
										// Each message is a 40-px row, so message 3 reads y 120.
										// The locale picks column 0 or 512.
										SpriteRenderer.drawRegion(3, xb + 228, top + 11, 511, 36,
												AppGlobals.japaneseLocale ? 0 : 512, message * 40);
										break;
									}
									case 1: {
										// Mode 1 has no end time; the text pulses with the 400-ms
										// oscillator between 0.6 and 1.0 of textAlpha until the
										// message is replaced or cleared.
										SpriteRenderer.setAlpha(AppGlobals.textAlpha * (0.8f + AppGlobals.pulse[1] * 0.2f));
										SpriteRenderer.drawRegion(3, xb + 228, top + 11, 511, 36,
												AppGlobals.japaneseLocale ? 0 : 512, message * 40);
										break;
									}
								}
								SpriteRenderer.resetAlpha();
							}
						} else {
							SpriteRenderer.resetAlpha();
						}
					}
				}

				// The Wi-Fi panel starts below the strip, so the panels below move with the strip
				// height while it slides.
				int yAfterBase = top + stripHeight;
				// === WIFI panel ===
				boolean pressed = false;
				// touchX and touchY serve as the tap point, taken relative to the Wi-Fi
				// button. wifiTapped is acted on only after drawing finishes.
				if (Settings.wifiEnabled && AppGlobals.touching && !AppGlobals.tapHandled) {
					int rx = AppGlobals.touchX - xb;
					int ry = AppGlobals.touchY - yAfterBase;
					// The button box is inclusive, x 13..132 and y 16..83 from the panel corner.
					// For example, touchX 100 with xb 60 gives rx 40, which is inside.
					if (rx >= 13 && rx <= 132 && ry >= 16 && ry <= 83) {
						AppGlobals.tapHandled = true;
						pressed = true;
					}
				}
				// wifiTapped is rewritten every frame the panels are drawn, so it holds only the
				// tap handled in this frame.
				wifiTapped = pressed;
				// Frames 1 to 4, advancing every 125 ms. Enabling Wi-Fi plays them in reverse.
				int wifiFrame = (int) (AppGlobals.currentTimeMillis() / 125 % 4) + 1;
				SpriteRenderer.setAlpha(AppGlobals.panelAlpha);
				SpriteRenderer.drawRegion(1, xb, yAfterBase, 960, 176, 0, 208);
				SpriteRenderer.setAlpha(AppGlobals.textAlpha);
				// The pressed highlight follows the finger whether or not the tap was already
				// handled, unlike the hit test above, which needs tapHandled to be clear.
				if (Settings.wifiEnabled && AppGlobals.touching) {
					int rx = AppGlobals.touchX - xb;
					int ry = AppGlobals.touchY - yAfterBase;
					if (rx >= 13 && rx <= 132 && ry >= 16 && ry <= 83) {
						SpriteRenderer.drawRegion(2, xb + 23, yAfterBase + 26, 100, 48, 432, 896);
					}
				}
				switch (DeviceInfo.wifi) {
					case WifiManager.WIFI_STATE_DISABLING:
						SpriteRenderer.drawRegion(2, xb + 136, yAfterBase + 23, 68, 60, wifiFrame * 80, 448);
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						// Enabling uses 5 - frame, so frames 1,2,3,4 read cells 4,3,2,1. At 250 ms
						// the frame is 3: disabling reads x 240 and enabling reads x 160.
						SpriteRenderer.drawRegion(2, xb + 136, yAfterBase + 23, 68, 60, (5 - wifiFrame) * 80, 448);
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						SpriteRenderer.drawRegion(2, xb + 136, yAfterBase + 23, 68, 60, 0, 448);
						// The width crops the bar strip to the bar count, e.g. 3 bars draw 60 px.
						SpriteRenderer.drawRegion(2, xb + 214, yAfterBase + 27, DeviceInfo.wifiBars * 20, 54, 0, 320);
						break;
					default:
						SpriteRenderer.drawRegion(2, xb + 136, yAfterBase + 23, 68, 60, 400, 448);
						break;
				}
				// With no signal bars, the icon at x 160 is shown. Otherwise signalFromText 0
				// picks cell 0, and any other value picks cell 1.
				if (DeviceInfo.signalBars == 0) {
					SpriteRenderer.drawRegion(2, xb + 136, yAfterBase + 98, 68, 60, 160, 384);
				} else {
					SpriteRenderer.drawRegion(2, xb + 136, yAfterBase + 98, 68, 60,
							(DeviceInfo.signalFromText == 0 ? 0 : 1) * 80, 384);
					SpriteRenderer.drawRegion(2, xb + 214, yAfterBase + 102, DeviceInfo.signalBars * 20, 54, 160, 320);
				}
				// The intSize > 0 guard keeps the divisions from dividing by zero. For example,
				// size 64000 and free 16000 give a used bar of 48000 * 400 / 64000 = 300 px.
				if (DeviceInfo.intSize > 0) {
					SpriteRenderer.drawRegion(2, xb + 518, yAfterBase + 64,
							(DeviceInfo.intSize - DeviceInfo.intFree) * 400 / DeviceInfo.intSize, 10, 0, 512);
					splitDigits(DeviceInfo.intSize);
					// Digit i is placed at (6 - i) * 17, so numbers are right-aligned with the
					// units at x 716 whatever their length.
					for (int i = topDigit; i >= 0; i--) {
						SpriteRenderer.drawRegion(2, xb + 614 + (6 - i) * 17, yAfterBase + 23, 22, 42, digits[i] * 22, 224);
					}
					splitDigits(DeviceInfo.intSize - DeviceInfo.intFree);
					for (int i = topDigit; i >= 0; i--) {
						SpriteRenderer.drawRegion(2, xb + 490 + (6 - i) * 17, yAfterBase + 23, 22, 42, digits[i] * 22, 224);
					}
					// The used percentage is right-aligned by (3 - i) * 17; for example, 48000 *
					// 100 / 64000 gives 75.
					splitDigits((DeviceInfo.intSize - DeviceInfo.intFree) * 100 / DeviceInfo.intSize);
					for (int i = topDigit; i >= 0; i--) {
						SpriteRenderer.drawRegion(2, xb + 784 + (3 - i) * 17, yAfterBase + 23, 22, 42, digits[i] * 22, 224);
					}
				}
				// External storage uses the same layout 75 px lower and is skipped when extSize is
				// 0.
				if (DeviceInfo.extSize > 0) {
					SpriteRenderer.drawRegion(2, xb + 518, yAfterBase + 139,
							(DeviceInfo.extSize - DeviceInfo.extFree) * 400 / DeviceInfo.extSize, 10, 0, 512);
					splitDigits(DeviceInfo.extSize);
					for (int i = topDigit; i >= 0; i--) {
						SpriteRenderer.drawRegion(2, xb + 614 + (6 - i) * 17, yAfterBase + 98, 22, 42, digits[i] * 22, 224);
					}
					splitDigits(DeviceInfo.extSize - DeviceInfo.extFree);
					for (int i = topDigit; i >= 0; i--) {
						SpriteRenderer.drawRegion(2, xb + 490 + (6 - i) * 17, yAfterBase + 98, 22, 42, digits[i] * 22, 224);
					}
					splitDigits((DeviceInfo.extSize - DeviceInfo.extFree) * 100 / DeviceInfo.extSize);
					for (int i = topDigit; i >= 0; i--) {
						SpriteRenderer.drawRegion(2, xb + 784 + (3 - i) * 17, yAfterBase + 98, 22, 42, digits[i] * 22, 224);
					}
				}
				SpriteRenderer.resetAlpha();

				// === BATTERY panel ===
				int y2 = yAfterBase + 176;
				// Charging animation frames 1 to 5 advance every 320 ms, each a 144-px cell.
				int batteryFrame = (int) (AppGlobals.currentTimeMillis() / 320 % 5) + 1;
				SpriteRenderer.setAlpha(AppGlobals.panelAlpha);
				SpriteRenderer.drawRegion(1, xb, y2, 960, 109, 0, 416);
				SpriteRenderer.setAlpha(AppGlobals.textAlpha);
				// The bar is scaled so a value of 500 fills 480 px and is capped there. For
				// example, 310 gives 297 px and digits 3, 1, 0, with the hundreds digit drawn only
				// when it is non-zero.
				int bar = DeviceInfo.batteryTemperature * 480 / 500;
				SpriteRenderer.drawRegion(2, xb + 323, y2 + 25, bar > 480 ? 480 : bar, 14, 0, 528);
				splitDigits(DeviceInfo.batteryTemperature);
				if (digits[2] > 0) {
					SpriteRenderer.drawRegion(2, xb + 840, y2 + 18, 26, 30, digits[2] * 26, 192);
				}
				SpriteRenderer.drawRegion(2, xb + 861, y2 + 18, 26, 30, digits[1] * 26, 192);
				SpriteRenderer.drawRegion(2, xb + 887, y2 + 18, 26, 30, digits[0] * 26, 192);

				// At 100 the bar is 480 px wide. The colour row goes by level: 85 and up reads
				// 688, 60 reads 656, 40 reads 624, 25 reads 592 and lower levels read 560. Level
				// 50 draws 240 px from row 624.
				int barS = DeviceInfo.batteryLevel * 480 / 100;
				if (DeviceInfo.batteryLevel >= 85) {
					SpriteRenderer.drawRegion(2, xb + 323, y2 + 51, barS, 30, 0, 688);
				} else if (DeviceInfo.batteryLevel >= 60) {
					SpriteRenderer.drawRegion(2, xb + 323, y2 + 51, barS, 30, 0, 656);
				} else if (DeviceInfo.batteryLevel >= 40) {
					SpriteRenderer.drawRegion(2, xb + 323, y2 + 51, barS, 30, 0, 624);
				} else if (DeviceInfo.batteryLevel >= 25) {
					SpriteRenderer.drawRegion(2, xb + 323, y2 + 51, barS, 30, 0, 592);
				} else {
					SpriteRenderer.drawRegion(2, xb + 323, y2 + 51, barS, 30, 0, 560);
				}
				// For 100, the hundreds cell is the fixed digit 1 at x 34. The tens digit is drawn
				// when tens or hundreds are non-zero, so 100 keeps its middle 0 and 5 shows one
				// digit.
				splitDigits(DeviceInfo.batteryLevel);
				if (digits[2] > 0) {
					SpriteRenderer.drawRegion(2, xb + 828, y2 + 50, 34, 44, 34, 272);
				}
				if (digits[1] > 0 || digits[2] > 0) {
					SpriteRenderer.drawRegion(2, xb + 855, y2 + 50, 34, 44, digits[1] * 34, 272);
				}
				SpriteRenderer.drawRegion(2, xb + 883, y2 + 50, 34, 44, digits[0] * 34, 272);

				// Status 4 with plugged 1 or 2 shows a still icon, and status 1 animates, using
				// row 768 for plugged 2 and row 832 otherwise. Any other status shows the eco icon
				// or the plain one.
				if (DeviceInfo.batteryStatus == 4 && (DeviceInfo.batteryPlugged == 1 || DeviceInfo.batteryPlugged == 2)) {
					SpriteRenderer.drawRegion(2, xb + 23, y2 + 30, 137, 48, 0, 768);
				} else if (DeviceInfo.batteryStatus == 1) {
					switch (DeviceInfo.batteryPlugged) {
						case 2:
							SpriteRenderer.drawRegion(2, xb + 23, y2 + 30, 137, 48, batteryFrame * 144, 768);
							break;
						default:
							SpriteRenderer.drawRegion(2, xb + 23, y2 + 30, 137, 48, batteryFrame * 144, 832);
							break;
					}
				} else {
					if (AppGlobals.ecoActive) {
						SpriteRenderer.drawRegion(2, xb + 23, y2 + 30, 137, 48, 864, 832);
					} else {
						SpriteRenderer.drawRegion(2, xb + 23, y2 + 30, 137, 48, 0, 832);
					}
				}
				SpriteRenderer.resetAlpha();
			} else {
				// Clearing wifiTapped here stops a tap from being acted on while the panels are
				// hidden.
				wifiTapped = false;
			}
			if (AppGlobals.preview) {
				AppGlobals.panelAlpha = savedPanelAlpha;
				AppGlobals.textAlpha = savedTextAlpha;
			}
		}

		// The toggle and message updates below run after finish, so their effect on the strip
		// first appears in the next frame.
		SpriteRenderer.finish();

		// toggle Wi-Fi after a tap on the Wi-Fi button
		if (wifiTapped) {
			// Only disabled or enabled Wi-Fi responds to a tap. The pulsing message 0 or 1 is later
			// replaced by the fading message 2 or 3 once the state settles.
			if (DeviceInfo.wifi == WifiManager.WIFI_STATE_DISABLED) {
				WifiManager wm = (WifiManager) AppGlobals.context.getSystemService(Context.WIFI_SERVICE);
				wm.setWifiEnabled(true);
				showMessage(0, 1);
			} else if (DeviceInfo.wifi == WifiManager.WIFI_STATE_ENABLED) {
				WifiManager wm = (WifiManager) AppGlobals.context.getSystemService(Context.WIFI_SERVICE);
				wm.setWifiEnabled(false);
				showMessage(1, 1);
			}
			// Cleared so that one tap toggles Wi-Fi once.
			wifiTapped = false;
		}

		// start or end strip messages from the Wi-Fi and battery state
		if (message == 0 && DeviceInfo.wifi == WifiManager.WIFI_STATE_ENABLED) {
			// Because a message is already shown, showMessage swaps it and restarts the mode 0
			// fade timer on an open strip.
			showMessage(2, 0);
		}
		if (message == 1 && DeviceInfo.wifi == WifiManager.WIFI_STATE_DISABLED) {
			showMessage(3, 0);
		}
		// The low-battery message starts only when no other message is shown, so it never
		// interrupts a Wi-Fi message.
		if (message == -1 && DeviceInfo.batteryStatus == 3 && DeviceInfo.batteryLevel <= 29) {
			showMessage(4, 1);
		}
		// The message ends only at level 32 or above, or on another status, so a level hovering at
		// 30 or 31 keeps it shown. The phase 2 check lets a slide-in finish first.
		if (message == 4 && phase == 2 && (DeviceInfo.batteryStatus != 3 || DeviceInfo.batteryLevel >= 32)) {
			if (Settings.skin == 3 || (Settings.skin == 1 && !Settings.alarm1On && !Settings.alarm2On)) {
				message = -1; messageMode = 0; phase = 0;
			} else if (Settings.skin == 2) {
				phase = 3;
				phaseStart = AppGlobals.currentTimeMillis();
			} else {
				message = -1; phase = 0; messageMode = 0;
			}
		}

		// Blending is switched off at the end of every frame; the next frame enables it again at
		// the start.
		gl.glDisable(GL10.GL_BLEND);
	}

	// flag set when user taps in the wifi region; handled after drawing
	private static boolean wifiTapped;

	// alpha values saved while preview forces full opacity
	private static float savedPanelAlpha, savedTextAlpha;
}
