/*
 * Shows the weather dialog from DialogFactory when no location can be used: either automatic
 * detection is on but location services are off, or detection is off and the stored manual
 * location is null or empty. It reads every setting through activity.context each time it runs, so
 * it reflects the settings current at that moment.
 */
package com.solvonex.widgets.digipet.activity;

import android.app.Dialog;
import android.text.TextUtils;

import weather.UserLocationUtils;
import com.solvonex.widgets.digipet.storage.DialogFactory;
import com.solvonex.widgets.digipet.storage.WidgetSettings;

class LocationAlertRunnable implements Runnable {

    LocationAlertRunnable(BaseActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {

        boolean needShowAlert = false;

        // check location
        if(WidgetSettings.isDetectLocation(activity.context)) {
            UserLocationUtils locationChecker = new UserLocationUtils();
            if (!locationChecker.isLocationEnabled(activity.context)) {
                needShowAlert = true;
            }
        } else {
            String manualLocation = WidgetSettings.getManualLocation(activity.context);

            if (TextUtils.isEmpty(manualLocation)) {
                needShowAlert = true;
            }
        }

        if (needShowAlert) {
            Dialog dialog = DialogFactory.buildWeatherDialog(activity.context).create();
            dialog.show();
        }
    }

    final BaseActivity activity;
}
