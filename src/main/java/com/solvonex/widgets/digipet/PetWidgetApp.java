/*
 * Keeps one cached Pet and one PetWidgetRenderer per app widget id in two static tables, and keeps
 * the home-screen widgets and the stored pets in step. onCreate loads the preferences and the
 * saved weather, registers the screen and install receivers, and starts three repeating alarms
 * aimed at PlantService, which then calls refreshAllWidgets or checkPets, or asks for a weather
 * refresh. checkPets ages each active pet (health, water, evolution points, poop, sleep and mood),
 * may evolve it or switch its effect, posts notifications and writes it back to PetDatabase.
 * refreshWidget builds or reuses the cached renderer and pushes RemoteViews, and the checked,
 * configChanged and viewsPending flags decide how much of the layout is rebuilt. Database calls
 * are serialized on databaseLock, cache writes on widgetLock and widget pushes on viewLock.
 */
package com.solvonex.widgets.digipet;

import weather.WeatherInfo;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.b.a.m;
import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.activity.PetMainActivity;
import com.solvonex.widgets.digipet.storage.PetDatabase;
import com.solvonex.widgets.digipet.storage.PrefsHelper;
import com.solvonex.widgets.digipet.storage.WidgetSettings;
import com.solvonex.widgets.digipet.util.PetUtils;
import com.solvonex.widgets.digipet.effect.GrowingPlantEffect;
import com.solvonex.widgets.digipet.effect.PetWidgetRenderer;
import com.solvonex.widgets.digipet.effect.SleepEffect;
import com.solvonex.widgets.digipet.effect.StateEffect;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Also listens to the default shared preferences, so notification and button settings take effect
 * without a restart.
 */
public class PetWidgetApp extends Application
    implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set in onCreate; every static scheduling method reads it, so none of them may run before the
     * application is created.
     */
    private static PetWidgetApp instance;
    /**
     * Filled once in onCreate from the default display; null until then.
     */
    private static DisplayMetrics displayMetrics;
    private static int orientation;
    /**
     * Keyed by app widget id. getPetView and refreshWidget fill it together with pets, and
     * removePet empties both together, so a key in one is expected in the other.
     */
    private static Hashtable<Integer, PetWidgetRenderer> petViews =
        new Hashtable<Integer, PetWidgetRenderer>();
    private static Hashtable<Integer, Pet> pets = new Hashtable<Integer, Pet>();

    /**
     * Count of upcoming ACTION_WIDGET_UPDATE ticks that PlantService swallows instead of
     * refreshing. refreshWidget sets it to 2 after a first full push and to 4 after a
     * configuration rebuild, which is about 1 s or 2 s at the 500 ms tick.
     */
    public static int skipUpdates = 0;

    /**
     * Each stays null until its alarm is scheduled, and the null checks make scheduling
     * idempotent; the cancel methods reset them so a later schedule call can register again.
     */
    private static PendingIntent widgetUpdateIntent = null;
    private static PendingIntent petCheckIntent = null;
    private static PendingIntent weatherIntent = null;
    private PetDatabase database;
    private SharedPreferences preferences;
    private NotificationManager notificationManager;
    private boolean showNotification;
    private boolean notificationSound;
    /**
     * Static so other classes can read them directly; onCreate loads them and
     * onSharedPreferenceChanged keeps them current.
     */
    public static boolean buttonSound = false;
    public static boolean buttonFeedback = true;
    public static WeatherInfo sWeather;

    /**
     * Set by checkPets from the stored last-check time; checkDue decides whether that pass also
     * drains health and water.
     */
    private long checkingTime;
    private boolean checkDue;
    /**
     * widgetLock guards writes to the two caches, databaseLock every PetDatabase call, and
     * viewLock each RemoteViews push.
     */
    private static final Object widgetLock = new Object();
    private static final Object databaseLock = new Object();
    private static final Object viewLock = new Object();

    /**
     * checked and configChanged start true, so the first visible refresh rebuilds every layout
     * part. viewsPending records that such a rebuild was pushed, and only then does
     * refreshAllWidgets clear the two flags.
     */
    public boolean checked = true;
    public boolean configChanged = true;
    public boolean viewsPending = false;

    Runnable configChangedTask = new ConfigChangedTask(this);

    public static PetWidgetApp getInstance() {
        return instance;
    }

    /**
     * Starts a 500 ms repeating RTC alarm that delivers ACTION_WIDGET_UPDATE to PlantService,
     * first firing after firstTime ms. A second call does nothing while one is registered. RTC
     * alarms don't wake the device, so ticks wait while it sleeps.
     */
    public static void scheduleWidgetUpdates(int firstTime) {
        AlarmManager alarmManager = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
        if (widgetUpdateIntent == null) {
            Intent intent = new Intent(instance, PlantService.class);
            intent.setAction("ACTION_WIDGET_UPDATE");
            widgetUpdateIntent = PendingIntent.getService(instance, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + firstTime, 500,
                widgetUpdateIntent);
        }
    }

    /**
     * networkTime is the repeat interval in ms, and zero or a negative value leaves weather
     * refresh off. The first update fires 2 s after scheduling.
     */
    public static void scheduleWeatherUpdates(long networkTime) {
        if (networkTime > 0) {
            AlarmManager alarmManager = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
            if (weatherIntent == null) {
                Intent intent = new Intent(instance, PlantService.class);
                intent.setAction("ACTION_WEATHER_UPDATE");
                weatherIntent = PendingIntent.getService(instance, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
                alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 2000, networkTime,
                    weatherIntent);
            }
        }
    }

    /**
     * Posts a status notification whose text follows the reason id: 1 water, 3 health, 5 and 6
     * evolve. Other ids, such as the 4 sent for too much poop, map to no text, so nothing is
     * posted, though they still go through the rate check and the call count.
     */
    private void notifyPet(Pet pet, int id) {
        // Evolution notices (5 and 6) bypass the 15-minute limit and aren't counted as calls.
        if ((id != 5 && id != 6)) {
            // only one notification per 15 minutes allowed
            if (pet.getLastCallTime().getTime() + 15 * 60 * 1000 >= System.currentTimeMillis()) {
                return;
            }
            if (id != 5 && id != 6) {
                pet.setCalls(pet.getCalls() + 1);
            }
        }
        // Pets of data type 0, which refreshWidget renders with GrowingPlantEffect, never notify,
        // though the counting above has already run.
        if (pet.getDataType() == 0)
            return;
        if (showNotification) {
            String text = "";

            switch (id) {
                case 1:
                    text = getString(R.string.noti_water);
                    break;
                case 3:
                    text = getString(R.string.noti_health);
                    break;
                case 5:
                    text = getString(R.string.noti_evolve);
                    break;
                case 6:
                    text = getString(R.string.noti_evolve);
            }
            if (!TextUtils.isEmpty(text)) {
                Resources resources = this.getResources();
                // The icon is the drawable named "p" plus the pet id; getIdentifier yields 0 when
                // no such drawable exists.
                int resId = resources.getIdentifier("p" + pet.getPetId(), "drawable",
                    this.getPackageName());
                Notification noti = new Notification(resId /* icon */, null /* tickerText */,
                    System.currentTimeMillis() /* when */);
                Intent notificationIntent = new Intent(instance, PetMainActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pet.getWidgetId());
                // Putting the intent's own URI in its data makes each widget's intent distinct, so
                // FLAG_CANCEL_CURRENT with request code 0 doesn't point one widget's notification
                // at another widget's pet.
                notificationIntent.setData(Uri.parse(notificationIntent.toUri(Intent.URI_INTENT_SCHEME)));
                PendingIntent contentIntent = PendingIntent.getActivity(instance, 0,
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                if (notificationSound) {
                    Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.pk_flute);
                    noti.sound = uri;
                } else
                    noti.sound = null;
                noti.flags |= Notification.FLAG_AUTO_CANCEL;
                noti.setLatestEventInfo(instance, pet.getName(), text, contentIntent);
                // The reason id is the tag and the widget id is the id, so each widget holds at
                // most one notification per reason, and a new one replaces the old.
                notificationManager.notify(String.valueOf(id), pet.getWidgetId(), noti);
                // Only a notification that was really posted restarts the 15-minute window.
                pet.setLastCallTime(new Date());
            }
        }
    }

    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    /**
     * Rebuilds an equal PendingIntent when none is held, so an alarm left from an earlier process
     * can still be cancelled, since AlarmManager matches alarms by intent equality.
     */
    public static void cancelWeatherUpdates() {
        AlarmManager alarmManager = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
        if (weatherIntent == null) {
            Intent intent = new Intent(instance, PlantService.class);
            intent.setAction("ACTION_WEATHER_UPDATE");
            weatherIntent = PendingIntent.getService(instance, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        }
        alarmManager.cancel(weatherIntent);
        weatherIntent = null;
    }

    /**
     * Pet checks fire every 5 minutes, starting 2 s after the first call; checkPets itself decides
     * whether a given check drains stats.
     */
    public static void schedulePetChecking() {
        AlarmManager alarmManager = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
        if (petCheckIntent == null) {
            Intent intent = new Intent(instance, PlantService.class);
            intent.setAction("ACTION_PET_CHECKING");
            petCheckIntent = PendingIntent.getService(instance, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 2000, 1000 * 60
                * 5, petCheckIntent);
        }
    }

    public static void cancelWidgetUpdates() {
        if (widgetUpdateIntent != null) {
            AlarmManager alarmManager = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(widgetUpdateIntent);
            widgetUpdateIntent = null;
        }
    }

    /**
     * Saved before it is published, so the weather survives a restart; onCreate reads it back.
     */
    public void setWeather(WeatherInfo weather) {
        WidgetSettings.saveWeather(instance, weather);
        sWeather = weather;
    }

    /**
     * Synchronized on the application object, the same monitor as refreshAllWidgets, so a check
     * and a full refresh never interleave.
     */
    public synchronized void checkPets(boolean force) {
        // With no stored time the default is now, so the very first check is not due.
        checkingTime = preferences.getLong(getString(R.string.pref_key_checking_time),
            (new Date()).getTime());
        // Due once at least 4 minutes have passed: after a check at 12:00:00, a run at 12:03:59
        // isn't due but one at 12:04:00 is. A 5-minute alarm that fires slightly early therefore
        // still counts as due.
        if (checkingTime + 1000 * 60 * 4 > (new Date()).getTime())
            checkDue = false;
        else
            checkDue = true;
        if (force == true)
            checkDue = true;
        if (database == null)
            database = PetDatabase.getInstance(this);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(instance
                .getApplicationContext());
        // These are the widget ids the launcher still hosts; a database row with no matching
        // hosted widget is deactivated below.
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getInstance(),
                PetWidgetProvider.class));
        boolean isValid = false;
        List<Integer> activeIds;
        synchronized (databaseLock) {
            activeIds = database.getActiveWidgetIds();
        }
        for (Integer id : activeIds) {
            if (id != null) {
                isValid = false;
                for (int i = 0; i < widgetIds.length; i++) {
                    if (id.intValue() == widgetIds[i])
                        isValid = true;
                }
                Pet pet = pets.get(id);
                PetWidgetRenderer view = petViews.get(id);
                // A widget is deactivated when it isn't hosted, or when refreshWidget hasn't
                // cached its pet and renderer in this process yet. refreshWidget reactivates it on
                // its next load.
                if (pet == null || view == null || isValid == false) {
                    synchronized (databaseLock) {
                        database.deactivateWidget(id.intValue());
                    }
                } else {
                    pet.setActive(true);

                    if (checkDue) {
                        if (pet.getSleeping() == false) {
                            // Each due check costs an awake pet its poop count plus 2 in health
                            // and 2 in water; for example, 3 poops cost 5 health.
                            pet.reduceHealth(pet.getPoops() + 2);
                            pet.reduceWater(2);
                        }
                        // Evolution points drop on every due check, asleep or awake.
                        pet.setEvoPoints(pet.getEvoPoints() - 1);
                        if (pet.isPooDue()) {
                            if (pet.getSleeping() == false)
                                pet.schedulePoo();
                        }
                    }
                    // A pet marked sleeping while its renderer still shows effect 1 at sleep time
                    // is reset here, so the sleep branch below starts SleepEffect anew.
                    if (pet.isSleepTime() && view.getEffectType() == 1)
                        pet.setSleeping(false);
                    pet.decreaseHappy();
                    // check if the pet poops too much
                    if (pet.getPoops() >= 4) {
                        pet.updateStatus(true);// poop
                        pet.decreaseHappy();

                        if (pet.getSleeping() == false)
                            notifyPet(pet, 4);
                    }

                    // Below 25 in either stat makes the pet weak. The health shortfall wins for
                    // the notice, so health 20 and water 10 send reason 3.
                    if (pet.getHealth() < 25 || pet.getWater() < 25) {
                        pet.setMoodWeak();
                        // notify for feeding (3) or else for watering (1)
                        if (pet.getSleeping() == false)
                            if (pet.getHealth() < 25 || pet.getWater() < 25)
                                notifyPet(pet, pet.getHealth() < 25 ? 3 : 1);
                    } else {
                        // Here health and water are both at least 25; health from 25 to 69 gives
                        // the alert mood, and 70 or more clears it.
                        if (!(pet.getHealth() < 70))
                            pet.clearMood();
                        else
                            pet.setMoodAlert();
                    }
                    // Only one of three branches runs: evolve, fall asleep (effect 1 at sleep
                    // time) or wake (effect 5 or 6 outside sleep time). Evolving swaps in the next
                    // pet id, restarts the state animation and tags the new id for the widget.
                    if (pet.canEvolve()) {
                        pet.changePetId(PetUtils.getNextPetId(pet));

                        view.setEffect(new StateEffect(view, pet.getPetId(), false));

                        if (pet.getDataType() == 1)
                            notifyPet(pet, 5);
                        else
                            notifyPet(pet, 6);
                        PetUtils.addTag(this, pet.getPetId(), pet.getWidgetId());
                    } else if (pet.getDataType() != 0 && view.getEffectType() == 1
                        && pet.isSleepTime() && pet.getSleeping() == false) {
                        // Falling asleep switches the renderer to SleepEffect with the pet's
                        // current lamp state.
                        pet.setSleeping(true);

                        view.setEffect(new SleepEffect(view, pet.getPetId(), pet.getLampOn()));
                    } else if (pet.getDataType() != 0
                        && (view.getEffectType() == 6 || view.getEffectType() == 5)
                        && !pet.isSleepTime() && pet.getSleeping() == true) {
                        // Waking outside sleep time returns the renderer to the normal state
                        // animation.
                        pet.setSleeping(false);
                        view.setEffect(new StateEffect(view, pet.getPetId(), false));
                    }
                    // Written back on every pass, due or not, since mood, happiness and the active
                    // flag may have changed anyway.
                    synchronized (databaseLock) {
                        database.updatePet(pet);
                    }
                }
            }
        }
        // Tells the next visible refreshWidget pass to rebuild the status views.
        checked = true;
        // The time is stored on every pass, so a forced check also restarts the 4-minute window.
        preferences.edit()
            .putLong(getString(R.string.pref_key_checking_time), (new Date()).getTime()).commit();
    }

    /**
     * A pet of data type above 2 stays in storage as inactive and a toast is shown; lower types
     * are deleted. The cache entries are removed either way, even for an id that isn't cached.
     */
    public void removePet(int appWidgetId) {
        if (pets.containsKey(appWidgetId)) {
            if (pets.get(appWidgetId).getDataType() > 2) {
                synchronized (databaseLock) {
                    database.deactivatePet(pets.get(appWidgetId));
                    PrefsHelper.showToast(this, instance.getString(R.string.toast_store),
                        Toast.LENGTH_LONG);
                }
            } else {
                synchronized (databaseLock) {
                    database.deletePet(pets.get(appWidgetId));
                }
            }
        }
        synchronized (widgetLock) {
            petViews.remove(appWidgetId);
            pets.remove(appWidgetId);
        }
    }

    public Pet getPet(int widgetId) {
        if (!pets.containsKey(widgetId))
            return null;
        else
            return pets.get(widgetId);
    }

    /**
     * Loads and caches the pet on first use, and expects the database to hold a pet for this
     * widget id.
     */
    public PetWidgetRenderer getPetView(int id) {
        Pet pet;
        if (!petViews.containsKey(id)) {

            synchronized (databaseLock) {
                pet = database.getPetByWidgetId(id);
            }
            PetWidgetRenderer renderer = new PetWidgetRenderer(instance, id, pet.getPetId());
            // The same first effect that refreshWidget gives, since updateWidget and the buttons
            // read it.
            renderer.setEffect(pet.getDataType() == 0 ? new GrowingPlantEffect(renderer, pet.getPetId())
                : new StateEffect(renderer, pet.getPetId(), false));
            synchronized (widgetLock) {
                petViews.put(id, renderer);
                pets.put(id, pet);
            }
        }
        return petViews.get(id);
    }

    /**
     * Does nothing for a widget whose pet isn't cached.
     */
    public void savePet(int id) {
        Pet pet = getPet(id);
        if (pet != null)
            synchronized (databaseLock) {
                database.updatePet(pet);
            }
    }

    public WeatherInfo getWeather() {
        return sWeather;
    }

    /**
     * The first call for a widget loads its pet, pushes a complete layout and caches both. Later
     * calls update the cached renderer and rebuild layout parts only when checked or configChanged
     * asks for it.
     */
    public void refreshWidget(int widgetId) {

        if (!petViews.containsKey(widgetId)) // no cached widget view
        {
            Pet pet;
            // The new egg hatches only for the widget that WidgetSettings names, so it is cached
            // under its own widget id.
            if (WidgetSettings.isNew(this)
                && WidgetSettings.getWidgetId(this) == widgetId) // hatch from new egg
            {
                int id = WidgetSettings.getWidgetId(this);
                String name = WidgetSettings.getPetName(this);
                int bgId = WidgetSettings.getBgId(this);
                int petId = PetUtils.buildId(WidgetSettings.getEggId(this) + 1, 1, 0);
                Log.d("PetWidgetApp", "ADD PET 1");
                Pet newPet = new Pet(id, petId, name);
                newPet.setBgId(bgId);
                newPet.setActive(true);
                newPet.setCreateTime(new Date());
                synchronized (databaseLock) {
                    database.insertPet(newPet);
                    // Read back after the insert, so the cached Pet is the stored row.
                    pet = database.getPetByWidgetId(id);
                }
                // Cleared so that a later load of this widget reads the database instead of
                // hatching again.
                WidgetSettings.setNew(this, false);
            } else
            {
                synchronized (databaseLock) {
                    pet = database.getPetByWidgetId(widgetId);
                    if (pet != null) {
                        pet.setActive(true);
                        database.activatePet(pet);
                    }
                }
            }
            // A widget with no stored pet stays uncached and untouched, so the next call tries
            // again.
            if (pet != null) {
                PetWidgetRenderer renderer = new PetWidgetRenderer(instance, widgetId, pet.getPetId());
                if (pet.getDataType() == 0) {
                    Log.d("PetWidgetApp", "Set Pet View to EggState!!!");
                    renderer.setEffect(new GrowingPlantEffect(renderer, pet.getPetId()));
                }

                else {
                    Log.d("PetWidgetApp", "Set Pet View to Normal!!!");
                    renderer.setEffect(new StateEffect(renderer, pet.getPetId(), false));
                }
                // A full first push: status, buttons, background (passed the inverted lamp flag)
                // and, when known, weather.
                RemoteViews views = PetWidgetProvider.createStatusViews(null, instance, pet);
                views = PetWidgetProvider.createButtonViews(views, 1, instance,
                    pet.getWidgetId());

                views = PetWidgetProvider.createBgViews(views, instance, pet.getBgId(),
                    !pet.getLampOn());
                if (sWeather != null)
                    views = PetWidgetProvider.createWeatherViews(views, instance, sWeather);
                synchronized (viewLock) {
                    AppWidgetManager.getInstance(instance.getApplicationContext()).updateAppWidget(
                        pet.getWidgetId(), views);
                }
                // Two swallowed 500 ms ticks keep the periodic refresh from redrawing right over
                // this push.
                skipUpdates = 2; // skip the next widget updates

                // Cached only after the push, so until then later calls keep taking this
                // first-load path.
                synchronized (widgetLock) {
                    petViews.put(widgetId, renderer);
                    pets.put(widgetId, pet);
                }
                PetUtils.addTag(this, pet.getPetId(), pet.getWidgetId());
            }

        } else // widget exists in memory
        {
            PetWidgetRenderer renderer = petViews.get(widgetId);
            Pet pet = pets.get(widgetId);

            // A cached pet found inactive is marked active and saved.
            if (!pet.getActive()) {
                pet.setActive(true);
                savePet(pet.getWidgetId());
            }

            // While no widget is visible or the screen is off, nothing is rebuilt; renderers in
            // effect 1, 5 or 6 are skipped, and the others get updateWidget with no new layout.
            // The flags stay set, so the rebuild happens on the next visible pass.
            if (!WidgetVisibility.isVisible(instance.getApplicationContext()) || !ScreenStateReceiver.isScreenOn()) {
                if (renderer.getEffectType() != 1
                    && renderer.getEffectType() != 5
                    && renderer.getEffectType() != 6)
                    renderer.updateWidget(null, sWeather);
            } else {
                synchronized (viewLock) {
                    RemoteViews views = null;
                    // checked rebuilds the status and the light or shelter views; configChanged
                    // also rebuilds the buttons and background and restarts the effect.
                    if (checked || configChanged) {
                        views = PetWidgetProvider.createStatusViews(null, instance, pet);
                        // Light and shelter exclude each other, so only the one that applies
                        // is pushed: each of the two hides the other's icon.
                        if (pet.getHasShelter())
                            views = PetWidgetProvider.createShelterViews(views, instance, pet);
                        else
                            views = PetWidgetProvider.createLightViews(views, instance, pet);
                        if (configChanged) {
                            views = PetWidgetProvider.createButtonViews(views,
                                1, instance, pet.getWidgetId());
                            views = PetWidgetProvider.createBgViews(views, instance,
                                pet.getBgId(), !pet.getLampOn());
                        }
                        // Lets refreshAllWidgets clear the flags once every widget has had this
                        // pass.
                        viewsPending = true;
                        if (configChanged) {
                            // Effects 5 and 6 restart as SleepEffect with the current lamp state,
                            // and any other effect restarts as StateEffect; data type 0 keeps its
                            // growing effect.
                            if (pet.getDataType() != 0) {
                                if (renderer.getEffectType() == 6) {
                                    renderer.setEffect(new SleepEffect(renderer, pet.getPetId(), pet
                                        .getLampOn()));
                                } else if (renderer.getEffectType() == 5) {
                                    renderer.setEffect(new SleepEffect(renderer, pet.getPetId(), pet
                                        .getLampOn()));
                                } else
                                    renderer.setEffect(new StateEffect(renderer, pet.getPetId(), false));
                            }
                            // Four swallowed ticks, about 2 s at the 500 ms period.
                            skipUpdates = 4;
                        }
                    }
                    // views is null when nothing needed rebuilding, so only the renderer's own
                    // content changes.
                    renderer.updateWidget(views, sWeather);
                }
            }
        }
    }

    /**
     * Flags are cleared only after every widget has been refreshed, so each widget gets the same
     * rebuild. If no widget was visible, they stay set for a later pass.
     */
    public synchronized void refreshAllWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(instance
                .getApplicationContext());
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getInstance(),
                PetWidgetProvider.class));
        for (int widgetId : widgetIds) {
            refreshWidget(widgetId);
        }
        if (viewsPending) {
            if (checked)
                checked = false;

            if (configChanged)
                configChanged = false;
            viewsPending = false;
        }
    }

    /**
     * Cancels first because scheduleWeatherUpdates does nothing while an alarm is held; this is
     * how a changed interval takes effect.
     */
    public void restartAlarms() {
        long netUpdateTime = WidgetSettings.getUpdateInterval(instance);
        cancelWeatherUpdates();

        scheduleWeatherUpdates(netUpdateTime);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only sets the flag; the next visible refreshWidget rebuilds the buttons and background.
        configChanged = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since the receivers and the scheduling methods below read instance.
        instance = this;

        m.a().b(instance);

        orientation = getResources().getConfiguration().orientation;
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        database = PetDatabase.getInstance(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
        showNotification = preferences.getBoolean(getString(R.string.pref_key_show_notification),
            true);
        notificationSound = preferences.getBoolean(
            getString(R.string.pref_key_enable_notification_sound), false);

        buttonSound = preferences.getBoolean(getString(R.string.pref_key_button_sound), false);
        buttonFeedback = preferences.getBoolean(getString(R.string.pref_key_button_feedback), true);
        Log.d("PetWidgetApp", "sButtonSound=" + buttonSound);
        Log.d("PetWidgetApp", "sButtonFeedback=" + buttonFeedback);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        IntentFilter screenOnOffFilter = new IntentFilter();
        screenOnOffFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenOnOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        ScreenStateReceiver screenOnOffReceiver = new ScreenStateReceiver();
        instance.registerReceiver(screenOnOffReceiver, screenOnOffFilter);

        IntentFilter appInstalledFilter = new IntentFilter();
        appInstalledFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appInstalledFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        appInstalledFilter.addDataScheme("package");
        InstallReceiver packageInstalledReceiver = new InstallReceiver();
        instance.registerReceiver(packageInstalledReceiver, appInstalledFilter);

        // Starts with empty caches; refreshWidget fills them per widget from the database.
        petViews.clear();
        pets.clear();

        sWeather = WidgetSettings.getWeather(instance);

        // Widget ticks start after 1 s; pet checks and weather start after 2 s.
        PetWidgetApp.scheduleWidgetUpdates(1000);
        PetWidgetApp.schedulePetChecking();
        PetWidgetApp
            .scheduleWeatherUpdates(WidgetSettings.getUpdateInterval(PetWidgetApp.getInstance()));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Each key refreshes only its own field, with the same defaults onCreate uses.
        if (key.equals(getString(R.string.pref_key_show_notification)))
            showNotification = prefs.getBoolean(getString(R.string.pref_key_show_notification), true);
        else if (key.equals(getString(R.string.pref_key_enable_notification_sound)))
            notificationSound = prefs.getBoolean(
                getString(R.string.pref_key_enable_notification_sound), false);
        else if (key.equals(getString(R.string.pref_key_button_sound)))
            buttonSound = prefs.getBoolean(getString(R.string.pref_key_button_sound), false);
        else if (key.equals(getString(R.string.pref_key_button_feedback)))
            buttonFeedback = prefs.getBoolean(getString(R.string.pref_key_button_feedback), true);
    }

    @Override
    public void onTerminate() {

        // Closed before the base class finishes teardown, so no later call uses the database here.
        database.close();
        super.onTerminate();
    }

}
