/*
 * Button handler that leads from the weather dialog to the manual location dialog, using the
 * context given at construction.
 */
package com.solvonex.widgets.digipet.storage;

import android.content.Context;
import android.content.DialogInterface;

class EnterLocationListener
    implements DialogInterface.OnClickListener {


    private final Context context;


    EnterLocationListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogFactory.buildManualLocationDialog(context).show();
    }
}
