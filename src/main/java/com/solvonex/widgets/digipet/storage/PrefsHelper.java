/*
 * Thin helpers over the default shared preferences, plus one toast reused for every message.
 * Writes use commit, so they are on disk before saveString returns.
 */
package com.solvonex.widgets.digipet.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class PrefsHelper {

    /**
     * One toast shared across calls; it keeps the context it was created with on the first call.
     */
    private static Toast toast;

    public static void showToast(Context ctx, String text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(ctx, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void saveString(Context context, String key, String val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, defaultValue);
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        // A null or empty default becomes "", so an absent key never yields null.
        if (TextUtils.isEmpty(defaultValue)) {
            defaultValue = "";
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
