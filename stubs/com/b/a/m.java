package com.b.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the extras store, a purchase service that can't be reached here: nothing can be
 * bought, so the extras stay locked. Only a test's own call unlocks them.
 */
public class m {

    private static m instance;

    private Context context;

    private boolean unlocked;

    public static m a() {
        if (instance == null) {
            instance = new m();
        }
        return instance;
    }

    public void b(Context context) {
        this.context = context;
    }

    /** Whether the extras are unlocked. */
    public boolean b() {
        return unlocked;
    }

    /** For tests only. */
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    /** The purchase dialog: it says that extras can't be bought here. */
    public Dialog a(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setMessage("Extras can't be bought in this build.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
