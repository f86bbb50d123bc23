/*
 * Routes the three alarm actions scheduled by PetWidgetApp to the application singleton. Widget
 * ticks refresh all widgets unless skipUpdates still has ticks to swallow, pet-check ticks run a
 * checkPets that isn't forced, and weather ticks ask PetWidgetProvider for a silent update.
 */
package com.solvonex.widgets.digipet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PlantService extends Service {

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;
		if (intent != null)
			action = intent.getAction();
		if (action != null) {
			if (action.equals("ACTION_WIDGET_UPDATE")) {

				// Each swallowed tick lowers skipUpdates by one, so a value of 2 drops the next
				// two ticks.
				if (PetWidgetApp.skipUpdates > 0)
					PetWidgetApp.skipUpdates--;
				else {
					refreshWidgets();
				}
			} else if (action.equals("ACTION_PET_CHECKING")) {

				checkPetsInBackground();
			} else if (action.equals("ACTION_WEATHER_UPDATE")) {

				sendWeatherUpdate();
			}
		}

		// A null intent or an unknown action falls straight through to the base class result.
		return super.onStartCommand(intent, flags, startId);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	private void refreshWidgets() {
		PetWidgetApp plantApp = PetWidgetApp.getInstance();
		plantApp.refreshAllWidgets();
	}

	private void checkPetsInBackground() {
		PetWidgetApp plantApp = PetWidgetApp.getInstance();
		plantApp.checkPets(false);
	}

	// asks the widget provider for a silent update of all widgets
	private void sendWeatherUpdate() {
		PetWidgetApp plantApp = PetWidgetApp.getInstance();

		Intent intent = new Intent(plantApp, PetWidgetProvider.class);
		intent.setAction("ACTION_CLICK_BUTTON_UPDATE");
		intent.putExtra("silent", true);
		sendBroadcast(intent);
	}

}
