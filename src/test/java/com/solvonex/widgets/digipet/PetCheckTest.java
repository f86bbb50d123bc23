/*
 * Exercises the pet check that the ACTION_PET_CHECKING alarm runs, by firing that alarm through
 * Host. Results are read back from PetDatabase, the widget view and the shadow
 * NotificationManager. Each test starts from a newly hatched pet with health and water at 80 and a
 * stored last checking time of 0. Host.pet returns the app's own pet object, so a change made to
 * it before a fire is what the check sees. Notifications are looked up by their tag together with
 * the widget id.
 */
package com.solvonex.widgets.digipet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.activity.PetMainActivity;
import com.solvonex.widgets.digipet.storage.PetDatabase;
import com.solvonex.widgets.digipet.util.PetUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Date;

/**
 * The pet check that the 5-minute alarm runs, and the notifications it raises.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetCheckTest {

    private final PetWidgetApp app = Host.app();
    private final PetDatabase database = PetDatabase.getInstance(app);
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);
    private int widgetId;
    private Pet pet;

    @Before
    public void healthyPetLastCheckedLongAgo() {
        widgetId = Host.newPet();
        pet = Host.pet(widgetId);
        pet.setHealth(80);
        pet.setWater(80);
        // A checking time of 0 puts the last check far in the past, so the next fire finds a check
        // due.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(app.getString(R.string.pref_key_checking_time), 0).commit();
    }

    @Test
    public void checkDecaysNeedsAndDeactivatesWidgetsNoLongerPlaced() {
        app.setWeather(Host.weather("New York"));
        pet.setPoops(1);
        // A next poo time at the epoch is already past, so the check adds one poop and 1 becomes
        // 2.
        pet.setNextPooTime(new Date(0));
        // Widget 42 is stored as active but was never placed on the home screen, so the check is
        // expected to mark it inactive.
        Pet lost = new Pet(42, 1200, "");
        lost.setActive(true);
        database.insertPet(lost);
        Host.fire("ACTION_PET_CHECKING");

        Pet stored = database.getPetByWidgetId(widgetId);
        // Under the New York weather, one check takes health from 80 to 77 and water from 80 to
        // 78.
        assertEquals(77, stored.getHealth());
        assertEquals(78, stored.getWater());
        assertEquals(11, stored.getEvoPoints());
        assertEquals(2, stored.getPoops());
        assertFalse(database.getPetByWidgetId(42).getActive());
        // The stored value reaches the screen only on the next tick, whose health bar then shows
        // 77.
        Host.ticks(1);
        assertEquals(77, Host.progress(Host.widgetView(widgetId), R.id.progressBarWidget_health));
    }

    @Test
    public void petOutOfEvolutionPointsEvolvesWithANotice() {
        // With one evolution point left, a single check is enough to evolve the pet.
        pet.setEvoPoints(1);
        Host.fire("ACTION_PET_CHECKING");

        Pet stored = database.getPetByWidgetId(widgetId);
        assertEquals(1200, stored.getPetId());
        // The new pet gets 48 points; at one check every 5 minutes that is four hours until its
        // next evolution.
        assertEquals(48, stored.getEvoPoints());
        // The new id is added to the widget's tag list, and the notice goes out under tag 6 with
        // the widget id as its id.
        assertTrue(PetUtils.getTagList(app, widgetId).contains("1200"));
        Notification notice = notifications.getNotification("6", widgetId);
        assertEquals(app.getString(R.string.noti_evolve),
                notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void checkAtNightPutsThePetToSleepAndOneInTheDayWakesIt() {
        // 23:00 lies inside the night window, 22:00 up to 7:00, that RulesTest pins.
        Host.atHour(23);
        Host.fire("ACTION_PET_CHECKING");
        assertTrue(pet.getSleeping());
        assertEquals(5, Host.effect(widgetId));
        // Twenty ticks, ten seconds of drawing at the 500 ms interval, run while the pet sleeps.
        Host.ticks(20);

        // 9:00 is daytime, so the next check wakes the pet and the effect type goes back from 5 to
        // 1.
        Host.atHour(9);
        Host.fire("ACTION_PET_CHECKING");
        assertFalse(pet.getSleeping());
        assertEquals(1, Host.effect(widgetId));
    }

    @Test
    public void weakOrThirstyPetRaisesItsAlertThatFeedingOrWateringCancels() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_enable_notification_sound), true).commit();
        pet.setHealth(10);
        // A last call time at the epoch lets the health alert go out on this check.
        pet.setLastCallTime(new Date(0));
        Host.fire("ACTION_PET_CHECKING");

        Notification alert = notifications.getNotification("3", widgetId);
        assertEquals(app.getString(R.string.noti_health),
                alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(alert.sound);
        // Tapping the alert opens PetMainActivity for this widget, carried as the widget id extra.
        Intent open = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(PetMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(widgetId, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // After the notices are cleared, a check run without resetting the last call time raises
        // nothing again.
        manager.cancelAll();
        Host.fire("ACTION_PET_CHECKING");
        assertEquals(0, notifications.size());

        pet.setLastCallTime(new Date(0));
        Host.fire("ACTION_PET_CHECKING");
        // Feeding is button C followed by button B; it must cancel the health alert raised by the
        // check just before.
        Host.tap(widgetId, R.id.button_c);
        Host.tap(widgetId, R.id.button_b);
        assertNull(notifications.getNotification("3", widgetId));

        // With health restored and water at 10, the thirst alert goes out under tag 1 and the
        // health alert under tag 3 stays absent.
        pet.setWater(10);
        pet.setLastCallTime(new Date(0));
        Host.fire("ACTION_PET_CHECKING");
        assertNull(notifications.getNotification("3", widgetId));
        assertEquals(app.getString(R.string.noti_water), notifications.getNotification("1", widgetId)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Host.ticks(10);
        // Watering is button A followed by button B, which cancels the tag 1 alert.
        Host.tap(widgetId, R.id.button_a);
        Host.tap(widgetId, R.id.button_b);
        assertNull(notifications.getNotification("1", widgetId));
    }
}
