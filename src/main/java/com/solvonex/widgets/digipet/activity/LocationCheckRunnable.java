package com.solvonex.widgets.digipet.activity;

import android.text.TextUtils;

import com.solvonex.widgets.digipet.storage.DialogFactory;
import com.solvonex.widgets.digipet.storage.WidgetSettings;

import weather.UserLocationUtils;

class LocationCheckRunnable
    implements Runnable
{


    final WidgetConfigActivity activity;
    LocationCheckRunnable(WidgetConfigActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run() {
        // the dialog is shown unless detection is on and a location source is usable, or
        // detection is off and a manual location is set
        boolean hasUsableLocation = WidgetSettings.isDetectLocation(this.activity.context)
                ? new UserLocationUtils().isLocationEnabled(this.activity.context)
                : !TextUtils.isEmpty(WidgetSettings.getManualLocation(this.activity.context));

        if (!hasUsableLocation) {
            DialogFactory.buildWeatherDialog(this.activity.context).show();
        }
    }
}
