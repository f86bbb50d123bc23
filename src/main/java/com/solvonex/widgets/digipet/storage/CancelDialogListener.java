/*
 * Button handler that cancels its own dialog and leaves stored settings untouched.
 */
package com.solvonex.widgets.digipet.storage;

import android.content.DialogInterface;

class CancelDialogListener
    implements DialogInterface.OnClickListener {



    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
