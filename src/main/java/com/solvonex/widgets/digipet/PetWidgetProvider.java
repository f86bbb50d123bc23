/*
 * Drives a home-screen pet widget as a broadcast receiver: onReceive matches each tap's action
 * string and either redraws the four buttons for another page (createButtonViews with page 1, 2, 4
 * or 5), runs a pet action, opens an activity, or starts a weather refresh. Pet actions fetch the
 * Pet and its PetWidgetRenderer for the tapped widget id from PetWidgetApp, change the pet, save
 * it, start a renderer effect and push only the affected RemoteViews. A refresh asks WeatherFinder
 * with this receiver as listener, and gotWeatherInfo stores the result and redraws every widget of
 * this provider. Every branch sets soundEvent, which the end of onReceive turns into a sound and a
 * short vibration. The static fields rotationIndex, updateHandler and weatherReady outlive a
 * single receiver instance.
 */
package com.solvonex.widgets.digipet;

import weather.SearchMode;
import weather.UserLocationUtils;
import weather.WeatherFinder;
import weather.WeatherInfo;
import weather.WeatherInfoListener;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.activity.GuideActivity;
import com.solvonex.widgets.digipet.activity.PetMainActivity;
import com.solvonex.widgets.digipet.activity.SettingsActivity;
import com.solvonex.widgets.digipet.storage.DialogFactory;
import com.solvonex.widgets.digipet.storage.PrefsHelper;
import com.solvonex.widgets.digipet.storage.WidgetSettings;
import com.solvonex.widgets.digipet.util.PetIds;
import com.solvonex.widgets.digipet.util.PetUtils;
import com.solvonex.widgets.digipet.effect.ActionEffect;
import com.solvonex.widgets.digipet.effect.CycleEffect;
import com.solvonex.widgets.digipet.effect.DustEffect;
import com.solvonex.widgets.digipet.effect.PetWidgetRenderer;
import com.solvonex.widgets.digipet.effect.SleepEffect;
import com.solvonex.widgets.digipet.effect.StateEffect;

/**
 * The widget's broadcast receiver. It switches the four buttons between pages, applies pet
 * actions, and handles the weather refresh. As the WeatherInfoListener it also receives the weather
 * found.
 */
public class PetWidgetProvider extends AppWidgetProvider implements
        WeatherInfoListener {

    /**
     * Static so it survives between receiver instances; feedFoodB uses it as the next index into
     * PetIds.petIds and wraps it back to 0 at the array length, so with three entries successive
     * easter-egg taps use 0, 1, 2, 0.
     */
    private static int rotationIndex = 0;

    /**
     * Result code for the current broadcast, read at the end of onReceive: 100 plays the ok sound,
     * 101 the refusal sound, 102 the happy sound, and 99 plays nothing and also suppresses the
     * vibration.
     */
    private int soundEvent;

    /**
     * Fetched lazily in onReceive on the first broadcast this instance handles, before any branch
     * can need it.
     */
    private Vibrator vibrator;

    /**
     * Configured anew by searchByGps and searchByPlaceName before each query, since both change
     * its search mode.
     */
    private WeatherFinder locationFinder = WeatherFinder.getInstance();

    /**
     * Static and created lazily on the first refresh tap; new Handler() binds to the calling
     * thread's looper, which for onReceive is the main thread.
     */
    private static Handler updateHandler;

    /**
     * Cleared by every refresh tap and set only when gotWeatherInfo receives a non-null weather.
     */
    static boolean weatherReady = false;

    /**
     * Posted by the refresh branch of onReceive to run 15 s after the latest refresh tap, with
     * this receiver passed in.
     */
    private Runnable locationTimeoutTask = new WidgetRefreshTask(this);

    /**
     * Fills place, description, temperature and humidity and hides the update spinner; on a null
     * weather it logs and returns the views argument unchanged, so a call with null views and null
     * weather returns null.
     */
    public static RemoteViews createWeatherViews(RemoteViews views,
            Context context, WeatherInfo weather) {
        RemoteViews weatherViews = views;
        if (weatherViews == null) {
            weatherViews = new RemoteViews(context.getPackageName(),
                    R.layout.digipet_widget);
        }
        if (weather == null) {
            Log.e("PetWidgetProvider", "createWeatherViews null weather");
        } else {
            weatherViews.setTextViewText(R.id.place, weather.getPlace());
            // When getCode() is 3200, the description text comes from the first forecast day
            // instead.
            if (weather.getCode() == 3200) {
                weatherViews.setTextViewText(R.id.descriptions, weather.getForecast1().getText());
            } else {
                weatherViews.setTextViewText(R.id.descriptions, weather.getText());
            }
            weatherViews.setTextViewText(R.id.temp, String.valueOf(weather.getTemperature())
                    + " \u2103");
            weatherViews.setTextViewText(R.id.humidity,
                    context.getResources().getString(R.string.info_humidity)
                            + ":" + weather.getHumidity() + "%");
            // Hides the spinner that showUpdating made visible when the refresh was tapped.
            weatherViews.setViewVisibility(R.id.progressBar_update, View.GONE);
            // Only on this branch does a newly inflated layout become the result; the null-weather
            // branch keeps the caller's views.
            views = weatherViews;
        }
        return views;

    }

    /**
     * Sets only the health bar on a 0-100 scale, so the pet must not be null; the feed actions use
     * it to push a minimal update after feeding.
     */
    public static RemoteViews createHealthViews(RemoteViews views,
            Context context, Pet pet) {
        if (views == null) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.digipet_widget);
        }
        views.setProgressBar(R.id.progressBarWidget_health, 100,
                pet.getHealth(), false);

        return views;
    }

    /**
     * Refreshes the name and all three bars; the light bar comes from pet.computeLight() rather
     * than a stored field, so it changes with the lamp and shelter flags and with the stored
     * weather.
     */
    public static RemoteViews createStatusViews(RemoteViews views,
            Context context, Pet pet) {
        if (views == null) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.digipet_widget);
        }
        views.setTextViewText(R.id.pet_name, pet.getName());
        views.setProgressBar(R.id.progressBarWidget_water, 100,
                pet.getWater(), false);
        views.setProgressBar(R.id.progressBarWidget_light, 100,
                pet.computeLight(), false);
        views.setProgressBar(R.id.progressBarWidget_health, 100,
                pet.getHealth(), false);
        return views;
    }

    /**
     * Keeps the lamp image in step with the UV lamp flag and always hides the shelter image,
     * matching toggleLight, which clears the shelter whenever it turns the lamp on.
     */
    public static RemoteViews createLightViews(RemoteViews views,
            Context context, Pet pet) {
        if (views == null) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.digipet_widget);
        }
        if (pet.getHasUvLamp()) {
            views.setViewVisibility(R.id.imageView_light, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.imageView_light, View.GONE);
        }
        views.setViewVisibility(R.id.imageView_shelter, View.GONE);
        return views;
    }

    /**
     * Mirror of createLightViews: the shelter image follows the shelter flag and the lamp image is
     * always hidden.
     */
    public static RemoteViews createShelterViews(RemoteViews views,
            Context context, Pet pet) {
        if (views == null) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.digipet_widget);
        }
        if (pet.getHasShelter()) {
            views.setViewVisibility(R.id.imageView_shelter, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.imageView_shelter, View.GONE);
        }
        views.setViewVisibility(R.id.imageView_light, View.GONE);
        return views;
    }

    /**
     * Pushes only the water bar, on the same 0-100 scale as the other bars.
     */
    public static RemoteViews createWaterViews(RemoteViews views,
            Context context, Pet pet) {
        if (views == null) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.digipet_widget);
        }
        views.setProgressBar(R.id.progressBarWidget_water, 100,
                pet.getWater(), false);
        return views;
    }

    /**
     * Page ids are 1 (home), 2 (info), 4 (feed) and 5 (care); any other id leaves the four button
     * intents without an action and keeps the previous images, while the refresh and move-area
     * clicks are still bound.
     */
    public static RemoteViews createButtonViews(RemoteViews views, int id,
            Context context, int appWidgetId) {
        if (views == null) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.digipet_widget);
        }
        
        // Each button gets its own intent aimed back at this receiver, so a tap arrives in
        // onReceive carrying the action chosen below.
        Intent intent1 = new Intent(context, PetWidgetProvider.class);
        Intent intent2 = new Intent(context, PetWidgetProvider.class);
        Intent intent3 = new Intent(context, PetWidgetProvider.class);
        Intent intent4 = new Intent(context, PetWidgetProvider.class);
        Intent intentUpdate = new Intent(context, PetWidgetProvider.class);
        intentUpdate
                .setAction("ACTION_CLICK_BUTTON_UPDATE");
        Intent intentMoveArea = new Intent(context, PetWidgetProvider.class);
        intentMoveArea.setAction("ACTION_CLICK_MOVE_AREA");
        switch (id) {
        case 1:
            // home---------------------------------------------------
            intent1.setAction("ACTION_CLICK_BUTTON_NEXT1");
            intent2.setAction("ACTION_CLICK_BUTTON_WATER");
            intent3.setAction("ACTION_CLICK_BUTTON_NUTRITION");
            intent4.setAction("ACTION_CLICK_BUTTON_CARE");
            break;
        case 2:
            // info---------------------------------------------------
            intent1.setAction("ACTION_CLICK_BUTTON_NEXT2");
            intent2.setAction("ACTION_CLICK_BUTTON_INFO");
            intent3.setAction("ACTION_CLICK_BUTTON_SETTING");
            intent4.setAction("");
            break;
        case 4:
            // feed---------------------------------------------------
            intent1.setAction("ACTION_CLICK_BUTTON_BACK");
            intent2.setAction("ACTION_CLICK_BUTTON_FOOD_A");
            intent3.setAction("ACTION_CLICK_BUTTON_FOOD_B");
            intent4.setAction("ACTION_CLICK_BUTTON_FOOD_C");
            break;
        case 5:
            // care---------------------------------------------------
            intent1.setAction("ACTION_CLICK_BUTTON_BACK");
            intent2.setAction("ACTION_CLICK_BUTTON_WEED");
            intent3.setAction("ACTION_CLICK_BUTTON_SHELTER");
            intent4.setAction("ACTION_CLICK_BUTTON_LIGHT");
            break;
        }
        // Every intent carries the widget id, which onReceive reads back to pick the pet; without
        // it onReceive falls back to id 0.
        intentMoveArea.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);
        intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentUpdate
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The data URI encodes the extras, so intents for different widgets stay distinct to
        // PendingIntent matching, which ignores extras.
        intentMoveArea.setData(Uri.parse(intentMoveArea.toUri(Intent.URI_INTENT_SCHEME)));
        
        // These must Uri.Parse the intent, otherwise the behavior of all
        // launches will be the same
        intent1.setData(Uri.parse(intent1.toUri(Intent.URI_INTENT_SCHEME)));
        // Each intent's data is built after its extra is set, so the URI includes that widget's
        // id.
        intent2.setData(Uri.parse(intent2.toUri(Intent.URI_INTENT_SCHEME)));
        intent3.setData(Uri.parse(intent3.toUri(Intent.URI_INTENT_SCHEME)));
        intent4.setData(Uri.parse(intent4.toUri(Intent.URI_INTENT_SCHEME)));
        intentUpdate
                .setData(Uri.parse(intent4.toUri(Intent.URI_INTENT_SCHEME)));
        // All pending intents share request code 0, so only the action and data URI keep them
        // apart; FLAG_UPDATE_CURRENT makes a matching existing one take the new extras.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0,
                intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0,
                intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, 0,
                intent3, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context, 0,
                intent4, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentMoveArea = PendingIntent.getBroadcast(context, 0,
                intentMoveArea, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentUpdate = PendingIntent.getBroadcast(context,
                0, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
        // Buttons a to d carry the page actions; the weather area and the move area keep the same
        // actions on every page.
        views.setOnClickPendingIntent(R.id.button_a, pendingIntent1);
        views.setOnClickPendingIntent(R.id.button_b, pendingIntent2);
        views.setOnClickPendingIntent(R.id.button_c, pendingIntent3);
        views.setOnClickPendingIntent(R.id.button_d, pendingIntent4);
        views.setOnClickPendingIntent(R.id.weather_info_ref,
                pendingIntentUpdate);
        views.setOnClickPendingIntent(R.id.move_area, pendingIntentMoveArea);
        // Each page also swaps the button images so that the pictures match the actions bound
        // above.
        switch (id) {
        case 1:
            views.setImageViewResource(R.id.button_a, R.drawable.wid_btn_img_1_1);
            views.setImageViewResource(R.id.button_b, R.drawable.wid_btn_img_wat_1);
            views.setImageViewResource(R.id.button_c,
                    R.drawable.wid_btn_img_nut_1);
            views.setImageViewResource(R.id.button_d,
                    R.drawable.wid_btn_img_care_1);
            break;
        case 2:
            views.setImageViewResource(R.id.button_a, R.drawable.wid_btn_img_2_1);
            views.setImageViewResource(R.id.button_b,
                    R.drawable.wid_btn_img_info_1);
            views.setImageViewResource(R.id.button_c, R.drawable.wid_btn_img_set_1);
            // Resource 0 leaves the fourth button without an image on the info page, whose fourth
            // action matches no branch in onReceive.
            views.setImageViewResource(R.id.button_d, 0);
            break;
        case 4:
            views.setImageViewResource(R.id.button_a, R.drawable.wid_btn_img_2_1);
            views.setImageViewResource(R.id.button_b, R.drawable.wid_btn_img_a_1);
            views.setImageViewResource(R.id.button_c, R.drawable.wid_btn_img_b_1);
            views.setImageViewResource(R.id.button_d, R.drawable.wid_btn_img_c_1);
            break;
        case 5:
            views.setImageViewResource(R.id.button_a, R.drawable.wid_btn_img_2_1);
            views.setImageViewResource(R.id.button_b,
                    R.drawable.wid_btn_img_weed_1);
            views.setImageViewResource(R.id.button_c, R.drawable.shelter);
            views.setImageViewResource(R.id.button_d,
                    R.drawable.wid_btn_img_light_1);
            break;
        }
        return views;
    }

    /**
     * Launched from a receiver context, so FLAG_ACTIVITY_NEW_TASK is required to start the
     * activity; NO_HISTORY drops it from the back stack once it is left.
     */
    private boolean openSettings(Context context, Intent intent, int appWidgetId) {
        Intent setting = new Intent(context, SettingsActivity.class);
        setting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY);
        setting.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The data URI comes from the incoming broadcast intent, which createButtonViews built to
        // be unique per widget.
        setting.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        context.startActivity(setting);
        // Always returns true, so the settings tap always plays the ok sound.
        return true;
    }

    /**
     * Same launch pattern as openSettings, with the same flags, extra and data, but for
     * GuideActivity.
     */
    private boolean openGuide(Context context, Intent intent, int appWidgetId) {
        Intent setting = new Intent(context, GuideActivity.class);
        setting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY);
        setting.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setting.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        context.startActivity(setting);
        return true;
    }

    /**
     * Pushes a fresh layout with only the update spinner made visible; createWeatherViews hides it
     * again once weather arrives.
     */
    private boolean showUpdating(Context context, AppWidgetManager manager,
            int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.digipet_widget);
        views.setViewVisibility(R.id.progressBar_update, View.VISIBLE);
        manager.updateAppWidget(appWidgetId, views);
        // Always returns false, and the refresh branch of onReceive ignores the result.
        return false;
    }

    // feed pet A
    private boolean feedFoodA(Context context, AppWidgetManager manager,
            int appWidgetId) {
        // Both lookups go through the application object by widget id, so the pet and its renderer
        // are shared with the rest of the app rather than owned by this short-lived receiver.
        PetWidgetRenderer petWidgetView = ((PetWidgetApp) context.getApplicationContext())
                .getPetView(appWidgetId);
        Pet widgetPet = ((PetWidgetApp) context.getApplicationContext())
                .getPet(appWidgetId);
        // data type 0 is a not yet hatched egg
        if (widgetPet.getDataType() == 0) {
            // The toast does not end the method; the egg case then fails the condition below and
            // returns false, so the refusal sound plays too.
            PrefsHelper.showToast(context,
                    context.getString(R.string.toast_wait_to_hatch),
                    Toast.LENGTH_SHORT);
        }
        // Actions run only when the renderer's current effect passes isIdleEffect. Otherwise
        // nothing changes and false is returned.
        if ((widgetPet.getDataType() != 0)
                && PetUtils.isIdleEffect(petWidgetView.getEffectType())) {
            // Health 98 or more counts as full: the pet plays CycleEffect 3 and false is returned,
            // giving the refusal sound; for example health 97 still feeds.
            if (widgetPet.getHealth() >= 98) {
                petWidgetView.setEffect(new CycleEffect(petWidgetView,
                        widgetPet.getPetId(), 3));
                return false;
            } else {
                // The pet is saved before the effect and view update, so the stored state already
                // includes the feeding when the new health is drawn.
                widgetPet.feed(0);
                ((PetWidgetApp) context.getApplicationContext())
                        .savePet(widgetPet.getWidgetId());
                petWidgetView.setEffect(new ActionEffect(petWidgetView,
                        widgetPet.getPetId(), 0));
                RemoteViews views = createHealthViews(null, context, widgetPet);
                manager.updateAppWidget(appWidgetId, views);
                // Only once health has reached 25 is the notification with tag "3" and id equal to
                // the widget id cancelled.
                if (widgetPet.getHealth() >= 25) {
                    NotificationManager mNotificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(
                            String.valueOf(3),
                            widgetPet.getWidgetId());
                }
            }
            return true;
        }
        return false;

    }

    // feed pet B
    private boolean feedFoodB(Context context, AppWidgetManager manager,
            int appWidgetId) {
        // With the next-pet preference on, this button stops feeding and instead swaps the pet's
        // species; the egg and idle checks are skipped and true is always returned.
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean easter_egg = settings.getBoolean(
                context.getString(R.string.pref_key_next_pet), false);
        PetWidgetRenderer petWidgetView = ((PetWidgetApp) context.getApplicationContext())
                .getPetView(appWidgetId);
        Pet widgetPet = ((PetWidgetApp) context.getApplicationContext())
                .getPet(appWidgetId);
        if (easter_egg) {
            // Ids whose first digit is 1 are replaced by the next entry of PetIds.petIds, and any
            // other id returns to 1000, so taps alternate between 1000 and the list.
            if (PetUtils.getFirstDigit(widgetPet.getPetId()) == 1) {
                widgetPet.changePetId(PetIds.petIds[rotationIndex]);
            } else {
                widgetPet.changePetId(1000);
            }
            petWidgetView.setEffect(new StateEffect(petWidgetView, widgetPet
                    .getPetId(), false));
            ((PetWidgetApp) context.getApplicationContext())
                    .savePet(appWidgetId);
            // The index advances on every easter-egg tap, including the ones that return to 1000;
            // starting at 0 from an id whose first digit is 1, the first tap uses petIds[0], and
            // if that id does not start with 1 the second returns to 1000 and the third uses
            // petIds[2].
            rotationIndex++;
            if (rotationIndex >= PetIds.petIds.length) {
                rotationIndex = 0;
            }
            return true;
        } else {
            // The normal path repeats feedFoodA with food type 1 and ActionEffect 1.
            if (widgetPet.getDataType() == 0) {
                PrefsHelper.showToast(context,
                        context.getString(R.string.toast_wait_to_hatch),
                        Toast.LENGTH_SHORT);
            }
            if ((widgetPet.getDataType() != 0)
                    && PetUtils.isIdleEffect(petWidgetView.getEffectType())) {
                if (widgetPet.getHealth() >= 98) {
                    petWidgetView.setEffect(new CycleEffect(petWidgetView,
                            widgetPet.getPetId(), 3));
                    return false;
                } else {
                    widgetPet.feed(1);
                    ((PetWidgetApp) context.getApplicationContext())
                            .savePet(widgetPet.getWidgetId());
                    petWidgetView.setEffect(new ActionEffect(petWidgetView,
                            widgetPet.getPetId(), 1));
                    RemoteViews views = createHealthViews(null, context,
                            widgetPet);
                    manager.updateAppWidget(appWidgetId, views);
                    if (widgetPet.getHealth() >= 25) {
                        NotificationManager mNotificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(
                                String.valueOf(3),
                                widgetPet.getWidgetId());
                    }
                }
                return true;
            }
        }
        return false;
    }

    // feed pet C
    private boolean feedFoodC(Context context, AppWidgetManager manager,
            int appWidgetId) {
        // With the evolution preference on, this button only resets evolution points to 0 and
        // saves, skipping the egg and idle checks and always returning true.
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean easter_egg = settings.getBoolean(
                context.getString(R.string.pref_key_evolution_btn), false);
        if (easter_egg) {
            Pet widgetPet = ((PetWidgetApp) context.getApplicationContext())
                    .getPet(appWidgetId);
            widgetPet.setEvoPoints(0);
            ((PetWidgetApp) context.getApplicationContext())
                    .savePet(appWidgetId);
            return true;
        }
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PetWidgetRenderer petWidgetView = ((PetWidgetApp) context.getApplicationContext())
                .getPetView(appWidgetId);
        Pet widgetPet = ((PetWidgetApp) context.getApplicationContext())
                .getPet(appWidgetId);

        if (widgetPet.getDataType() == 0) {
            PrefsHelper.showToast(context,
                    context.getString(R.string.toast_wait_to_hatch),
                    Toast.LENGTH_SHORT);
        }
        if ((widgetPet.getDataType() != 0)
                && PetUtils.isIdleEffect(petWidgetView.getEffectType())) {
            // Unlike foods A and B, a pet with status 1 is fed even at full health; for example
            // health 99 with status 1 still reaches feed(2).
            if (widgetPet.getHealth() >= 98
                    && widgetPet.getStatus() != 1) {
                petWidgetView.setEffect(new CycleEffect(petWidgetView,
                        widgetPet.getPetId(), 3));
                return false;
            } else {
                // Food C also cancels the tag "3" notification at once and calls
                // updateStatus(false) before saving, so the saved pet carries the new status.
                widgetPet.feed(2);
                mNotificationManager.cancel(String.valueOf(3),
                        widgetPet.getWidgetId());
                widgetPet.updateStatus(false);
                ((PetWidgetApp) context.getApplicationContext())
                        .savePet(widgetPet.getWidgetId());
                petWidgetView.setEffect(new ActionEffect(petWidgetView,
                        widgetPet.getPetId(), 2));
                RemoteViews views = createHealthViews(null, context, widgetPet);
                manager.updateAppWidget(appWidgetId, views);
                if (widgetPet.getHealth() >= 25) {// release alert
                    mNotificationManager.cancel(
                            String.valueOf(3),
                            widgetPet.getWidgetId());
                }
            }
            return true;
        }
        return false;
    }

    // toggle lamp
    private boolean toggleLamp(Context context, AppWidgetManager manager,
            int appWidgetId) {
        // Starts null, and each branch below fills it through createBgViews.
        RemoteViews views = null;
        PetWidgetRenderer petWidgetView = ((PetWidgetApp) context.getApplicationContext())
                .getPetView(appWidgetId);
        Pet widgetPet = ((PetWidgetApp) context.getApplicationContext())
                .getPet(appWidgetId);
        if (widgetPet.getDataType() == 0) {
            PrefsHelper.showToast(context,
                    context.getString(R.string.toast_wait_to_hatch),
                    Toast.LENGTH_SHORT);
        }
        if ((widgetPet.getDataType() != 0)
                && PetUtils.isIdleEffect(petWidgetView.getEffectType())) {
            // Both branches flip the lamp flag and, if it is sleep time, put the pet to sleep with
            // a SleepEffect told the new lamp state.
            if (widgetPet.getLampOn()) {
                widgetPet.setLampOn(false);
                if (widgetPet.isSleepTime()) {
                    widgetPet.setSleeping(true);
                    petWidgetView.setEffect(new SleepEffect(petWidgetView,
                            widgetPet.getPetId(), false));
                }
                // Turning the lamp off passes true, which makes createBgViews pick the "_night"
                // background; turning it on picks the plain one.
                views = createBgViews(views, context, widgetPet.getBgId(), true);
            } else {
                widgetPet.setLampOn(true);
                if (widgetPet.isSleepTime()) {
                    widgetPet.setSleeping(true);
                    petWidgetView.setEffect(new SleepEffect(petWidgetView,
                            widgetPet.getPetId(), true));
                }
                views = createBgViews(views, context, widgetPet.getBgId(),
                        false);
            }

            ((PetWidgetApp) context.getApplicationContext()).savePet(widgetPet
                    .getWidgetId());
            if (views != null) {
                manager.updateAppWidget(appWidgetId, views);
            }
            return true;
        }
        return false;
    }

    // weed pet
    private boolean weedPet(Context context, int appWidgetId) {
        // Weeding needs no RemoteViews push; it shows only as the DustEffect started on the
        // renderer.
        PetWidgetRenderer petWidgetView = ((PetWidgetApp) context.getApplicationContext())
                .getPetView(appWidgetId);
        Pet widgetPet = ((PetWidgetApp) context.getApplicationContext())
                .getPet(appWidgetId);
        if (widgetPet.getDataType() == 0) {
            PrefsHelper.showToast(context,
                    context.getString(R.string.toast_wait_to_hatch),
                    Toast.LENGTH_SHORT);
        }
        if ((widgetPet.getDataType() != 0)
                && PetUtils.isIdleEffect(petWidgetView.getEffectType())) {
            // Clears all poops at once regardless of their count and raises happiness through
            // increaseHappy.
            widgetPet.setPoops(0);
            widgetPet.increaseHappy();
            ((PetWidgetApp) context.getApplicationContext())
                    .savePet(widgetPet.getWidgetId());
            petWidgetView.setEffect(new DustEffect(petWidgetView, widgetPet
                    .getPetId()));
            return true;
        }
        return false;
    }

    // toggle light
    private boolean toggleLight(Context context, AppWidgetManager manager,
            int appWidgetId) {
        RemoteViews views = null;
        PetWidgetRenderer petWidgetView = ((PetWidgetApp) context.getApplicationContext())
                .getPetView(appWidgetId);
        Pet widgetPet = ((PetWidgetApp) context.getApplicationContext())
                .getPet(appWidgetId);
        if (widgetPet.getDataType() == 0) {
            PrefsHelper.showToast(context,
                    context.getString(R.string.toast_wait_to_hatch),
                    Toast.LENGTH_SHORT);
        }
        if ((widgetPet.getDataType() != 0)
                && PetUtils.isIdleEffect(petWidgetView.getEffectType())) {
            // Turning the UV lamp off leaves the shelter as it is; turning it on clears the
            // shelter, so the two flags are never both set by this method.
            if (widgetPet.getHasUvLamp()) {
                widgetPet.setHasUvLamp(false);
            } else {
                widgetPet.setHasUvLamp(true);
                // light and shelter exclude each other
                widgetPet.setHasShelter(false);
            }
            // Status views come first so the light bar reflects the new lamp flag, then
            // createLightViews sets the lamp and shelter images on the same views.
            views = createStatusViews(views, context, widgetPet);
            views = createLightViews(views, context, widgetPet);
            ((PetWidgetApp) context.getApplicationContext()).savePet(widgetPet
                    .getWidgetId());
            if (views != null) {
                manager.updateAppWidget(appWidgetId, views);
            }
            return true;
        }
        return false;
    }

    // toggle shelter
    private boolean toggleShelter(Context context, AppWidgetManager manager,
            int appWidgetId) {
        // Mirror of toggleLight, with the shelter as the flag toggled and the UV lamp cleared when
        // the shelter is set.
        RemoteViews views = null;
        PetWidgetRenderer petWidgetView = ((PetWidgetApp) context.getApplicationContext())
                .getPetView(appWidgetId);
        Pet widgetPet = ((PetWidgetApp) context.getApplicationContext())
                .getPet(appWidgetId);
        if (widgetPet.getDataType() == 0) {
            PrefsHelper.showToast(context,
                    context.getString(R.string.toast_wait_to_hatch),
                    Toast.LENGTH_SHORT);
        }
        if ((widgetPet.getDataType() != 0)
                && PetUtils.isIdleEffect(petWidgetView.getEffectType())) {
            if (widgetPet.getHasShelter()) {
                widgetPet.setHasShelter(false);
            } else {
                widgetPet.setHasUvLamp(false);// light and shelter exclude
                                              // each other
                widgetPet.setHasShelter(true);
            }
            // The status views redraw the light bar as computed for the new shelter flag before
            // createShelterViews sets the images.
            views = createStatusViews(views, context, widgetPet);
            views = createShelterViews(views, context, widgetPet);
            ((PetWidgetApp) context.getApplicationContext()).savePet(widgetPet
                    .getWidgetId());
            if (views != null) {
                manager.updateAppWidget(appWidgetId, views);
            }
            return true;
        }
        return false;
    }

    /**
     * Picks the background by name, for example id 3 gives "bg_3" or, with lampOn true,
     * "bg_3_night".
     */
    public static RemoteViews createBgViews(RemoteViews views, Context context,
            int id, boolean lampOn) {
        if (views == null) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.digipet_widget);
        }
        String imageName = "bg_" + String.valueOf(id);
        if (lampOn)
            imageName = imageName + "_night";
        // getIdentifier returns 0 when no drawable has that name, and that 0 is passed on as is.
        int imageRes = context.getResources().getIdentifier(imageName,
                "drawable", context.getPackageName());
        views.setImageViewResource(R.id.background_scene, imageRes);
        return views;
    }

    // feed water
    private boolean feedWater(Context context, AppWidgetManager manager,
            int appWidgetId) {
        PetWidgetRenderer petWidgetView = ((PetWidgetApp) context.getApplicationContext())
                .getPetView(appWidgetId);
        Pet widgetPet = ((PetWidgetApp) context.getApplicationContext())
                .getPet(appWidgetId);
        if (widgetPet.getDataType() == 0) {
            PrefsHelper.showToast(context,
                    context.getString(R.string.toast_wait_to_hatch),
                    Toast.LENGTH_SHORT);
        }
        if ((widgetPet.getDataType() != 0)
                && PetUtils.isIdleEffect(petWidgetView.getEffectType())) {
            // Water at 100 or more counts as full: CycleEffect 3 plays and false gives the refusal
            // sound.
            if (widgetPet.getWater() >= 100) {
                petWidgetView.setEffect(new CycleEffect(petWidgetView,
                        widgetPet.getPetId(), 3));
                return false;
            } else {
                // Here the water bar is pushed before the pet is saved, the reverse of the feed
                // methods.
                widgetPet.addWater();
                petWidgetView.setEffect(new ActionEffect(petWidgetView,
                        widgetPet.getPetId(), 3));
                RemoteViews views = createWaterViews(null, context, widgetPet);
                manager.updateAppWidget(appWidgetId, views);
                ((PetWidgetApp) context.getApplicationContext())
                        .savePet(widgetPet.getWidgetId());
                // From water 20 up, the notification with tag "1" for this widget is cancelled;
                // for example 19 keeps it.
                if (widgetPet.getWater() >= 20) {
                    NotificationManager mNotificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(
                            String.valueOf(1),
                            widgetPet.getWidgetId());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Combines the weather fields with the pet's name and bars; a widget whose pet lookup returns
     * null gets only the weather part.
     */
    private boolean updateWeatherWidget(Context context,
            AppWidgetManager appWidgetManager, int appWidgetId,
            WeatherInfo weather) {
        Pet widgetPet = ((PetWidgetApp) context.getApplicationContext())
                .getPet(appWidgetId);
        RemoteViews views = createWeatherViews(null, context, weather);
        if (widgetPet != null) {
            views = createStatusViews(views, context, widgetPet);
        }
        // gotWeatherInfo passes only non-null weather, so createWeatherViews returns a non-null
        // layout here.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        return true;
    }

    /**
     * Drops the stored pet of each removed widget through PetWidgetApp, keyed by widget id.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int widgetId : appWidgetIds) {
            ((PetWidgetApp) context.getApplicationContext())
                    .removePet(widgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Sets the app-wide configChanged flag, as onUpdate also does.
        PetWidgetApp.getInstance().configChanged = true;
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Update broadcasts set the same app-wide flag as onEnabled and do not redraw the views
        // here.
        PetWidgetApp.getInstance().configChanged = true;
    }

    /**
     * super.onReceive first routes the standard widget broadcasts to onUpdate, onDeleted,
     * onEnabled and onDisabled; those actions then match no branch below and end with soundEvent
     * 99, so no sound or vibration.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        final String action = intent.getAction();
        if (action != null) {
            // The dialog check runs only while no weather has been stored through setWeather.
            if (PetWidgetApp.getInstance().getWeather() == null) {
                // The "silent" extra defaults to true, so only a broadcast that sets it to false
                // shows the weather dialog and stops here; the button intents from
                // createButtonViews never set it.
                if (!intent.getBooleanExtra("silent", true)) {
                    DialogFactory.buildWeatherDialog(context).show();
                    return;
                }
            }
            // Fetched before any branch so the vibration at the end never meets a null field.
            if (vibrator == null)
                vibrator = (Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE);
            // A broadcast without a widget id is handled as widget 0.
            int appWidgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            // Obtained from the application context, as gotWeatherInfo also does.
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context.getApplicationContext());
            if (action.equals("ACTION_CLICK_BUTTON_NEXT1")) {
                // button next
                RemoteViews views = createButtonViews(null, 2, context,
                        appWidgetId);
                // Next on the home page shows the info page (2), and next on the info page shows
                // the home page (1).
                appWidgetManager.updateAppWidget(appWidgetId, views);
                soundEvent = 100;
            } else if (action.equals("ACTION_CLICK_BUTTON_NEXT2")) {
                // button next
                RemoteViews views = createButtonViews(null, 1, context,
                        appWidgetId);
                // This and the next three branches all return to the home page (1).
                appWidgetManager.updateAppWidget(appWidgetId, views);
                soundEvent = 100;
            } else if (action.equals("ACTION_CLICK_BUTTON_NEXT3")) {
                // button next
                RemoteViews views = createButtonViews(null, 1, context,
                        appWidgetId);
                appWidgetManager.updateAppWidget(appWidgetId, views);
                soundEvent = 100;
            } else if (action
                    .equals("ACTION_CLICK_BUTTON_PREVIOUS")) {
                RemoteViews views = createButtonViews(null, 1, context,
                        appWidgetId);
                appWidgetManager.updateAppWidget(appWidgetId, views);
                soundEvent = 100;
            } else if (action.equals("ACTION_CLICK_BUTTON_BACK")) {
                // Back is bound on the feed and care pages and always returns to the home page.
                RemoteViews views = createButtonViews(null, 1, context,
                        appWidgetId);
                appWidgetManager.updateAppWidget(appWidgetId, views);
                soundEvent = 100;
            } else if (action.equals("ACTION_CLICK_BUTTON_WATER")) {
                // feed water
                if (feedWater(context, appWidgetManager, appWidgetId))
                    soundEvent = 100;
                else
                    soundEvent = 101;
            } else if (action
                    .equals("ACTION_CLICK_BUTTON_NUTRITION")) {
                // Nutrition opens the feed page (4) and care opens the care page (5); neither
                // changes the pet.
                RemoteViews views = createButtonViews(null, 4, context,
                        appWidgetId);
                appWidgetManager.updateAppWidget(appWidgetId, views);
                soundEvent = 100;
            } else if (action.equals("ACTION_CLICK_BUTTON_CARE")) {
                RemoteViews views = createButtonViews(null, 5, context,
                        appWidgetId);
                appWidgetManager.updateAppWidget(appWidgetId, views);
                soundEvent = 100;
            } else if (action.equals("ACTION_CLICK_BUTTON_INFO")) {
                // Opens the main activity without an "index" extra, unlike the move-area tap,
                // which passes index 0.
                Intent setting = new Intent(context, PetMainActivity.class);
                setting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_HISTORY);
                setting.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        appWidgetId);
                context.startActivity(setting);
                soundEvent = 100;
            } else if (action.equals("ACTION_CLICK_BUTTON_WEED")) {
                // weed pet
                if (weedPet(context, appWidgetId))
                    soundEvent = 100;
                else
                    soundEvent = 101;
            } else if (action.equals("ACTION_CLICK_BUTTON_LAMP")) {
                // toggle lamp
                if (toggleLamp(context, appWidgetManager, appWidgetId))
                    soundEvent = 100;
                else
                    soundEvent = 101;
            } else if (action.equals("ACTION_CLICK_BUTTON_FOOD_A")) {
                // feed food A
                if (feedFoodA(context, appWidgetManager, appWidgetId))
                    soundEvent = 100;
                else
                    soundEvent = 101;
            } else if (action.equals("ACTION_CLICK_BUTTON_FOOD_B")) {
                // feed food B
                if (feedFoodB(context, appWidgetManager, appWidgetId))
                    soundEvent = 100;
                else
                    soundEvent = 101;
            } else if (action.equals("ACTION_CLICK_BUTTON_FOOD_C")) {
                // feed food C
                if (feedFoodC(context, appWidgetManager, appWidgetId))
                    soundEvent = 100;
                else
                    soundEvent = 101;
            } else if (action
                    .equals("ACTION_CLICK_BUTTON_SHELTER")) {
                // go into shelter
                if (toggleShelter(context, appWidgetManager, appWidgetId))
                    soundEvent = 100;
                else
                    soundEvent = 101;
            } else if (action.equals("ACTION_CLICK_BUTTON_LIGHT")) {
                // turn on light
                if (toggleLight(context, appWidgetManager, appWidgetId))
                    soundEvent = 100;
                else
                    soundEvent = 101;
            } else if (action.equals("ACTION_CLICK_BUTTON_SETTING")) {
                // open setting
                if (openSettings(context, intent, appWidgetId))
                    soundEvent = 100;
                else
                    soundEvent = 101;
            } else if (action.equals("ACTION_CLICK_BUTTON_HELP")) {
                // open guide
                if (openGuide(context, intent, appWidgetId))
                    soundEvent = 100;
                else
                    soundEvent = 101;
            } else if (action.equals("ACTION_CLICK_MOVE_AREA")) {
                    // The move-area tap opens the main activity at index 0 and uses code 102, the
                    // happy sound.
                    Intent setting = new Intent(context, PetMainActivity.class);
                    setting.putExtra("index", 0);
                    setting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    setting.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                            appWidgetId);
                    context.startActivity(setting);
                    soundEvent = 102;
            } else if (action.equals("ACTION_CLICK_BUTTON_UPDATE")) {
                // refresh weather
                showUpdating(context, appWidgetManager, appWidgetId);
                // The refresh first shows the spinner, then logs the inputs of the GPS-or-name
                // decision below.
                Log.d("PetWidgetProvider",
                        "WidgetSettings.isDetectLocation(context)="
                                + WidgetSettings.isDetectLocation(context));
                Log.d("PetWidgetProvider",
                        "new UserLocationUtils().isLocationEnabled(context)="
                                + new UserLocationUtils().isLocationEnabled(context));
                Log.d("PetWidgetProvider",
                        "Location="
                                + WidgetSettings.getManualLocation(context));
                // GPS is used only when isLocationEnabled(context) is true and the location-detect
                // setting is on. Otherwise the manually entered place name is searched.
                if (new UserLocationUtils().isLocationEnabled(context)
                        && WidgetSettings.isDetectLocation(context)) {
                    searchByGps(context);
                } else {
                    searchByPlaceName(WidgetSettings.getManualLocation(context),
                            context);
                }
                // The flag is cleared on every refresh tap. It is set again only by gotWeatherInfo
                // receiving a non-null weather.
                weatherReady = false;
                if (updateHandler == null) {
                    updateHandler = new Handler();
                }
                // Each broadcast gets a new receiver, so the handler is shared and every pending
                // task is removed before posting. Repeated refresh taps leave only one task, due
                // 15 s after the latest tap.
                updateHandler.removeCallbacksAndMessages(null);
                updateHandler.postDelayed(locationTimeoutTask, 15000);
                // Code 99 keeps the refresh tap silent and without vibration.
                soundEvent = 99;
            } else {
                // Actions matching no branch, including the empty one on the info page, also fall
                // here with code 99.
                soundEvent = 99;
            }
            // Both feedback switches are static fields on PetWidgetApp, read on every broadcast.
            if (PetWidgetApp.buttonSound) {
                playSound(soundEvent);
            }
            if (PetWidgetApp.buttonFeedback) {
                // Every code other than 99 vibrates for 40 ms, including refusals (101).
                if (soundEvent != 99) {
                    vibrator.vibrate(40);
                }
            }
        }
    }

    /**
     * Called back by WeatherFinder, which received this receiver as listener; with no Context
     * given, it uses the application instance and redraws every widget of this provider, not only
     * the one tapped.
     */
    @Override
    public void gotWeatherInfo(WeatherInfo weather) {
        // A null weather is ignored. The ready flag and the stored weather keep their old values.
        if (weather != null) {
            weatherReady = true;
            // onReceive treats a null result from getWeather() as no weather yet, and this is the
            // value it checks. It is stored first, because the status views pushed below read
            // their light bar from it.
            PetWidgetApp.getInstance().setWeather(weather);
            Context appContext = PetWidgetApp.getInstance();
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(appContext.getApplicationContext());
            // The ComponentName of this provider limits the update to its own widget ids; with no
            // widgets the loop does nothing.
            int[] appWidgetIds = appWidgetManager
                    .getAppWidgetIds(new ComponentName(appContext,
                            PetWidgetProvider.class));
            for (int appWidgetId : appWidgetIds) {
                updateWeatherWidget(appContext, appWidgetManager, appWidgetId,
                        weather);
            }
        }
    }

    /**
     * Icon downloads are turned off and GPS mode set on the finder before the query, which reports
     * back to gotWeatherInfo.
     */
    public void searchByGps(Context context) {
        Log.d("PetWidgetProvider", "searchByGPS");
        locationFinder.setNeedDownloadIcons(false);
        locationFinder.setSearchMode(SearchMode.GPS);
        locationFinder.queryByGps(context.getApplicationContext(), this);
    }

    /**
     * Same setup as searchByGps but in place-name mode, querying the name passed in, which
     * onReceive takes from the manual location setting.
     */
    public void searchByPlaceName(String placeName, Context context) {
        Log.d("PetWidgetProvider", "searchByPlaceName");
        locationFinder.setNeedDownloadIcons(false);
        locationFinder.setSearchMode(SearchMode.PLACE_NAME);
        locationFinder.queryByPlaceName(context.getApplicationContext(), placeName, this);
    }

    // play sound with predefined code
    private void playSound(int soundCode) {
        // Only codes 100, 101 and 102 play a sound; 99 and any other code fall through silently.
        switch (soundCode) {
        case 100:
            MediaCache.getInstance().playSound(R.raw.button_ok);
            break;
        case 101:
            MediaCache.getInstance().playSound(R.raw.button_nok);
            break;
        case 102:
            MediaCache.getInstance().playSound(R.raw.happy);
            break;
        }
    }

}
