package com.solvonex.widgets.digipet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by PetWidgetApp for package installs. An install marks the configuration changed, so
 * the next visible refresh rebuilds every widget's buttons and background.
 */
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PetWidgetApp.getInstance().configChangedTask.run();
    }
}
