/*
 * Converts signal-strength updates into a bar count from 1 to 8 in DeviceInfo.signalBars and keeps
 * the raw reading in the engine's signalLevel. GSM uses the ASU reading and CDMA uses dBm, each
 * with fixed thresholds. Readings outside the mapped range fall back to parsing the SignalStrength
 * text with WallSlideshow.parseCondition. In that case signalFromText becomes 1 only if the parse
 * gives a positive count.
 */
package jp.syvelor.android.wall1;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class SignalListener extends PhoneStateListener {

	final WallEngine engine;

	SignalListener(WallEngine engine) {
		this.engine = engine;
	}

	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
		// GSM readings are ASU values, and 99 means unknown. For example, 11 falls in the 10 to 11
		// band and gives 5 bars.
		if (signalStrength.isGsm() == true) {
			DeviceInfo.signalFromText = 0;
			engine.signalLevel = signalStrength.getGsmSignalStrength();
			// 98 and above, and 0 or less further down, are not mapped by thresholds. Those cases
			// use the text fallback.
			if (engine.signalLevel >= 98) {
				DeviceInfo.signalBars = WallSlideshow.parseCondition(signalStrength.toString());
				if (DeviceInfo.signalBars > 0) {
					DeviceInfo.signalFromText = 1;
				}
			} else if (engine.signalLevel >= 18) {
				DeviceInfo.signalBars = 8;
			} else if (engine.signalLevel >= 15) {
				DeviceInfo.signalBars = 7;
			} else if (engine.signalLevel >= 12) {
				DeviceInfo.signalBars = 6;
			} else if (engine.signalLevel >= 10) {
				DeviceInfo.signalBars = 5;
			} else if (engine.signalLevel >= 7) {
				DeviceInfo.signalBars = 4;
			} else if (engine.signalLevel >= 5) {
				DeviceInfo.signalBars = 3;
			} else if (engine.signalLevel >= 3) {
				DeviceInfo.signalBars = 2;
			} else if (engine.signalLevel > 0) {
				DeviceInfo.signalBars = 1;
			} else {
				DeviceInfo.signalBars = WallSlideshow.parseCondition(signalStrength.toString());
				if (DeviceInfo.signalBars > 0) {
					DeviceInfo.signalFromText = 1;
				}
			}
		} else {
			DeviceInfo.signalFromText = 0;
			// CDMA readings are in dBm. For example, -82 falls in the -84 to -81 band and gives 5
			// bars.
			engine.signalLevel = signalStrength.getCdmaDbm();
			// -10 and above, and below -100 further down, use the text fallback.
			if (engine.signalLevel >= -10) {
				DeviceInfo.signalBars = WallSlideshow.parseCondition(signalStrength.toString());
				if (DeviceInfo.signalBars > 0) {
					DeviceInfo.signalFromText = 1;
				}
			} else if (engine.signalLevel >= -72) {
				DeviceInfo.signalBars = 8;
			} else if (engine.signalLevel >= -77) {
				DeviceInfo.signalBars = 7;
			} else if (engine.signalLevel >= -80) {
				DeviceInfo.signalBars = 6;
			} else if (engine.signalLevel >= -84) {
				DeviceInfo.signalBars = 5;
			} else if (engine.signalLevel >= -87) {
				DeviceInfo.signalBars = 4;
			} else if (engine.signalLevel >= -90) {
				DeviceInfo.signalBars = 3;
			} else if (engine.signalLevel >= -95) {
				DeviceInfo.signalBars = 2;
			} else if (engine.signalLevel >= -100) {
				DeviceInfo.signalBars = 1;
			} else {
				DeviceInfo.signalBars = WallSlideshow.parseCondition(signalStrength.toString());
				if (DeviceInfo.signalBars > 0) {
					DeviceInfo.signalFromText = 1;
				}
			}
		}
	}

}
