package com.solvonex.widgets.digipet.storage;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.solvonex.widgets.digipet.PetWidgetApp;

class ManualLocationListener
    implements DialogInterface.OnClickListener {

    private final EditText input;
    private final Context context;



    ManualLocationListener(EditText input, Context context) {
        this.input = input;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is stored exactly as typed, even when empty. While detection is off, an empty
        // value makes LocationCheckRunnable show the weather dialog again. Alarms restart only
        // after the save.
        String manualLocation = input.getText().toString();
        WidgetSettings.saveManualLocation(context, manualLocation);
        PetWidgetApp.getInstance().restartAlarms();
    }
}
