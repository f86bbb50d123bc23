/*
 * Reads and writes app settings in the default shared preferences: pending new-pet choices, cached
 * weather as JSON, the manual location, the detection switch and the update interval.
 * savePetSettings stores one widget's choices and sets the "new" flag, which setNew clears and
 * isNew reads. Weather is serialized with Gson on save and parsed back on read.
 */
package com.solvonex.widgets.digipet.storage;

import weather.WeatherInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

public class WidgetSettings {

    public static WeatherInfo getWeather(Context context) {
        WeatherInfo weatherData = null;
        // A parse failure returns null, so callers must handle a null result.
        String weatherJson = PrefsHelper.getStringPref(context, "weather", "");
        try {
            weatherData = new Gson().fromJson(weatherJson, WeatherInfo.class);
        } catch (Exception e) {
            // unreadable stored weather yields null
        }
        return weatherData;
    }

    /**
     * There is one set of pending values for all widgets, so saving again overwrites the previous
     * widget's choices.
     */
    public static void savePetSettings(Context context, int widgetId, String name, int eggId, int bgId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("new", true);
        editor.putInt("widget_id", widgetId);
        editor.putString("name", name);
        editor.putInt("egg_id", eggId);
        editor.putInt("bg_id", bgId);
        editor.commit();
    }

    public static void saveWeather(Context context, WeatherInfo weatherData) {
        // The whole object becomes one JSON string under the "weather" key, replacing the previous
        // value.
        String weatherJson = new Gson().toJson(weatherData);
        PrefsHelper.saveString(context, "weather", weatherJson);
    }

    public static void saveManualLocation(Context context, String location) {
        // Stores the text as given. A saved empty string counts as no manual location, because
        // getManualLocation then returns it instead of the default.
        PrefsHelper.saveString(context, "select_location_manual", location);
    }

    public static void setNew(Context context, boolean isNew) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("new", isNew);
        editor.commit();
    }

    public static int getUpdateInterval(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The setting is stored as text; a value such as "abc" fails to parse and leaves this
        // default of 1800000.
        int interval = 1800000;
        try {
            String setting = settings.getString("update_interval", "1800000");
            interval = Integer.parseInt(setting);
        } catch (Exception e) {
            // keep the default interval
        }
        return interval;
    }

    public static String getManualLocation(Context context) {
        // "New York" applies only while the key is unset; a saved empty string is returned as it
        // is.
        return PrefsHelper.getStringPref(context, "select_location_manual", "New York");
    }

    public static boolean isDetectLocation(Context context) {
        // Location detection stays on until the user turns it off.
        return PrefsHelper.getBooleanPref(context, "detect_my_location", true);
    }

    public static int getBgId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no background has been saved yet; getEggId and getWidgetId use the same marker.
        return settings.getInt("bg_id", -1);
    }

    public static int getEggId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("egg_id", -1);
    }

    public static String getPetName(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // "Unknow" is returned while no name is saved.
        return settings.getString("name", "Unknow");
    }

    public static int getWidgetId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("widget_id", -1);
    }

    public static boolean isNew(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // False until savePetSettings runs or setNew(true) is called.
        return settings.getBoolean("new", false);
    }
}
