package com.solvonex.widgets.digipet.activity;

import android.text.TextUtils;

import com.solvonex.widgets.digipet.storage.DialogFactory;
import com.solvonex.widgets.digipet.storage.WidgetSettings;

import a.a.a.a.a.f;

class LocationCheckRunnable
    implements Runnable
{


    final WidgetConfigActivity activity;
    LocationCheckRunnable(WidgetConfigActivity widgetconfigactivity)
    {
        this.activity = widgetconfigactivity;
    }

    @Override
    public void run() {
        // the dialog is shown unless a location source is usable and a manual location is set
        boolean isManualLocation = (new f().a(this.activity.context)
                || !WidgetSettings.isDetectLocation(this.activity.context))
                && !TextUtils.isEmpty(WidgetSettings.getManualLocation(this.activity.context));

        if (!isManualLocation) {
            DialogFactory.buildWeatherDialog(this.activity.context).show();
        }
    }
}
