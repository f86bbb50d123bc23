/*
 * Click listener that builds a new Dialog with m.a().a(activity) on every click and shows it.
 */
package com.solvonex.widgets.digipet.activity;

import android.app.Dialog;
import android.view.View;

import com.b.a.m;

class ShowDialogClickListener implements View.OnClickListener {

    ShowDialogClickListener(BaseActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Dialog dialog = m.a().a(activity);
        dialog.show();
    }

    final BaseActivity activity;
}
