/*
 * Button handler that opens the system screen for choosing location sources, started from the
 * context stored at construction.
 */
package com.solvonex.widgets.digipet.storage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsListener
    implements DialogInterface.OnClickListener {

    private final Context context;


    LocationSettingsListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        context.startActivity(intent);
    }
}
