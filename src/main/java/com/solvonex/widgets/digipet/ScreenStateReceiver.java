/*
 * Follows screen on and off broadcasts in a static flag and drives widget updates from them.
 * Screen off cancels updates. Screen on, at most once per 500 ms, cancels pending updates, marks
 * the app configuration as changed and schedules updates to start again after 1000 ms.
 */
package com.solvonex.widgets.digipet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenStateReceiver extends BroadcastReceiver {

	// initialize static so that this is true at first start, in all
	// circumstances
	private static boolean screenOn = true;

	private static long lastScreenOnMillis = 0;
	private static int wakeDelayMs = 500; // 0.5 seconds

	public static boolean isScreenOn() {
		return screenOn;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			screenOn = false;
			Log.d("Check", "Screen went OFF");
			PetWidgetApp.cancelWidgetUpdates();
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

			screenOn = true;
			Log.d("Check", "Screen went ON");
			long now = System.currentTimeMillis();
			// Skips a screen-on broadcast that arrives within 500 ms of the last one acted on.
			if (lastScreenOnMillis + wakeDelayMs < now) {
				lastScreenOnMillis = now;
				PetWidgetApp.cancelWidgetUpdates();

				PetWidgetApp app = PetWidgetApp.getInstance();
				app.configChanged = true;
				PetWidgetApp.scheduleWidgetUpdates(1000);
			}
		}
	}

}
