/*
 * Builds the two location prompts. The weather dialog offers two choices: open the system location
 * settings, or enter a location by hand. The second choice opens the manual dialog, whose OK
 * button saves the typed text. Both methods return the builder, so callers still have to call
 * show().
 */
package com.solvonex.widgets.digipet.storage;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.kcinapp.plantme.R;

public class DialogFactory {

    public static AlertDialog.Builder buildWeatherDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(R.string.toast_weather)
              .setPositiveButton(R.string.btn_enable, new LocationSettingsListener(context))
              .setNegativeButton(R.string.btn_enter, new EnterLocationListener(context))
              .create();
        return dialog;
    }

    public static AlertDialog.Builder buildManualLocationDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.pref_select_location_manual_dialog_title);
        // The OK listener keeps a reference to this field and reads its text only when OK is
        // tapped.
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setView(input);
        dialog.setPositiveButton(android.R.string.ok, new ManualLocationListener(input, context));
        dialog.setNegativeButton(android.R.string.cancel, new CancelDialogListener());
        return dialog;
    }

}
