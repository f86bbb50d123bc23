package com.billing.util;

import android.content.Intent;

/**
 * Stand-in for in-app billing, which can't be reached here: nothing is purchased, and no
 * activity result is billing's.
 */
public class IABUtil {

    private static IABUtil instance;

    public static IABUtil getInstance() {
        if (instance == null) {
            instance = new IABUtil();
        }
        return instance;
    }

    public boolean isPurchased() {
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
