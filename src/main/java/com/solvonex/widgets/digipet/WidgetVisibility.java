package com.solvonex.widgets.digipet;

import android.app.KeyguardManager;
import android.content.Context;

public class WidgetVisibility {

    /**
     * Whether the home screen with the widgets can be seen at all: false while the lock screen
     * covers it.
     */
    public static boolean isVisible(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        return !keyguardManager.isKeyguardLocked();
    }
}
