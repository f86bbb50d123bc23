/*
 * Exercises the home-screen widget under Robolectric: placing and configuring it, the render
 * ticks, each button page and its actions, weather refresh and widget removal. Tests act through
 * Host calls such as tap, click, ticks and fire, then check up to four things: the in-memory pet
 * from Host.pet, the stored row from the database, the widget's views from Host.widgetView, and
 * the effect code from Host.effect. The location source is switched by enabling or disabling the
 * GPS provider on the shadow LocationManager. refreshByName and bindStored gather the steps that
 * several tests repeat.
 */
package com.solvonex.widgets.digipet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.activity.GuideActivity;
import com.solvonex.widgets.digipet.activity.PetMainActivity;
import com.solvonex.widgets.digipet.activity.SettingsActivity;
import com.solvonex.widgets.digipet.activity.WidgetConfigActivity;
import com.solvonex.widgets.digipet.storage.PetDatabase;
import com.solvonex.widgets.digipet.storage.WidgetSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.Map;

/**
 * The widget's jobs: a user places it, configures it and taps its buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    private final PetWidgetApp app = Host.app();
    private final PetDatabase database = PetDatabase.getInstance(app);
    private final LocationManager locations =
            (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /** With no location source, taps the widget's weather to refresh it by the place name set. */
    private void refreshByName(int widgetId, String place) {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The place is saved before the tap, so the refresh already sees it.
        WidgetSettings.saveManualLocation(app, place);
        Host.tap(widgetId, R.id.weather_info_ref);
    }

    /** Stores a pet that has no widget and picks it on a new widget's configure screen. */
    private int bindStored(int petId) {
        // petId is the only argument callers choose; the tests pass 1300 and 1000. The other two
        // arguments stay as written.
        Pet stored = new Pet(99, petId, "");
        stored.setCreateTime(new Date());
        database.insertPet(stored);
        int widgetId = Host.placeWidget();
        // A click on row 0 of the configure list binds the stored pet to the new widget;
        // storedPetIsBoundToANewWidget checks the result.
        shadowOf((ListView) Host.configure(widgetId).findViewById(R.id.listView_pets)).performItemClick(0);
        return widgetId;
    }

    @Test
    public void newPetHatchesOnTheNewWidget() {
        // An empty manual place and an enabled GPS provider mean the configure screen shows no
        // location dialog, which is checked after one second.
        WidgetSettings.saveManualLocation(app, "");
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        int widgetId = Host.placeWidget();
        WidgetConfigActivity config = Host.configure(widgetId);
        Host.idleFor(1);
        assertNull(ShadowDialog.getLatestDialog());
        Host.press(config, app.getString(R.string.new_pet));

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        Pet pet = database.getPetByWidgetId(widgetId);
        // A hatched pet starts with pet id 1100, data type 1, 12 evolution points, and is active.
        assertEquals(1100, pet.getPetId());
        assertEquals(1, pet.getDataType());
        assertEquals(12, pet.getEvoPoints());
        assertTrue(pet.getActive());
        View widget = Host.widgetView(widgetId);
        assertEquals("Sleedy", Host.text(widget, R.id.pet_name));
        assertEquals(50, Host.progress(widget, R.id.progressBarWidget_light));
        assertEquals(R.drawable.wid_btn_img_wat_1, Host.image(widget, R.id.button_b));

        // onCreate runs again on the same database, and a second widget is set up with its own
        // settings. After one tick, each pet must still be bound to its own widget id.
        app.onCreate();
        int next = Host.placeWidget();
        WidgetSettings.savePetSettings(app, next, "TMP", 0, 0);
        Host.ticks(1);
        assertEquals(widgetId, Host.pet(widgetId).getWidgetId());
        assertEquals(next, Host.pet(next).getWidgetId());
    }

    @Test
    public void storedPetIsBoundToANewWidget() {
        int widgetId = bindStored(1300);
        Host.ticks(1);

        assertTrue(database.getPetByWidgetId(widgetId).getActive());
        assertEquals("Treeli", Host.text(Host.widgetView(widgetId), R.id.pet_name));
    }

    @Test
    public void renderTickDrawsThePetABugPerPoopAndTheWeather() {
        int widgetId = Host.hatch();
        app.setWeather(Host.weather("New York"));
        Pet pet = Host.pet(widgetId);
        pet.setHealth(80);
        pet.setPoops(2);
        ImageView area = (ImageView) Host.widgetView(widgetId).findViewById(R.id.move_area);
        Host.ticks(2);
        // After two ticks the move area is still empty; the third tick draws the first frame.
        assertNull(area.getDrawable());

        Host.ticks(1);
        Bitmap frame = ((BitmapDrawable) area.getDrawable()).getBitmap();
        // The frame's pixel at (100, 80) is compared against a fixed ARGB colour.
        assertEquals(0xFFE53935, frame.getPixel(100, 80));
        // offsetCache holds one entry per poop, so two poops give two entries.
        Map<?, ?> bugs = ReflectionHelpers.getField(app.getPetView(widgetId), "offsetCache");
        assertEquals(2, bugs.size());
        int icon = Host.image(Host.widgetView(widgetId), R.id.weather_area);
        // The weather icon alternates between two frames, so either one passes.
        assertTrue(icon == R.drawable.weather_partly_1 || icon == R.drawable.weather_partly_2);

        pet.setHealth(10);
        Host.ticks(5);
        Bitmap weak = MediaCache.getInstance().getSprite(1100).getFrame("q4");
        // The bitmap read at the earlier tick is read again after five more ticks. Its pixel at
        // (100, 80) must match pixel (50, 80) of the q4 frame of sprite 1100.
        assertEquals(weak.getPixel(50, 80), frame.getPixel(100, 80));
    }

    @Test
    public void buttonsSwitchBetweenTheirPages() {
        int widgetId = Host.newPet();
        View widget = Host.widgetView(widgetId);
        // Each row gives the button tapped, then the images expected on button_b and button_c. The
        // rows run in order, each starting from the page the one before it left: main, info, back
        // to main, food, back to main, and finally the weed and shelter page.
        int[][] steps = {
                {R.id.button_a, R.drawable.wid_btn_img_info_1, R.drawable.wid_btn_img_set_1},
                {R.id.button_a, R.drawable.wid_btn_img_wat_1, R.drawable.wid_btn_img_nut_1},
                {R.id.button_c, R.drawable.wid_btn_img_a_1, R.drawable.wid_btn_img_b_1},
                {R.id.button_a, R.drawable.wid_btn_img_wat_1, R.drawable.wid_btn_img_nut_1},
                {R.id.button_d, R.drawable.wid_btn_img_weed_1, R.drawable.shelter}};
        for (int[] step : steps) {
            Host.tap(widgetId, step[0]);
            assertEquals(step[1], Host.image(widget, R.id.button_b));
            assertEquals(step[2], Host.image(widget, R.id.button_c));
        }
        // From the food page, both NEXT3 and PREVIOUS return to the page whose button_b is water.
        for (String action : new String[] {"ACTION_CLICK_BUTTON_NEXT3", "ACTION_CLICK_BUTTON_PREVIOUS"}) {
            Host.tap(widgetId, R.id.button_c);
            Host.click(widgetId, action);
            assertEquals(R.drawable.wid_btn_img_wat_1, Host.image(widget, R.id.button_b));
        }
    }

    @Test
    public void waterAddsTwentyAndAFullPetRefuses() {
        int widgetId = Host.newPet();
        app.onCreate();
        Host.tap(widgetId, R.id.button_b);
        // One watering from the new pet's level gives 20 both on the pet and on the widget's bar,
        // with effect 21.
        assertEquals(20, Host.pet(widgetId).getWater());
        assertEquals(20, Host.progress(Host.widgetView(widgetId), R.id.progressBarWidget_water));
        assertEquals(21, Host.effect(widgetId));

        Host.ticks(10);
        Host.pet(widgetId).setWater(100);
        Host.tap(widgetId, R.id.button_b);
        assertEquals(100, Host.pet(widgetId).getWater());
        // At 100, water stays unchanged and the effect is 20, the same code a pet gets when it
        // refuses food.
        assertEquals(20, Host.effect(widgetId));
    }

    @Test
    public void anEggGrowsItsPlantWholeAndOnlyAsksToWaitForHatching() {
        int widgetId = bindStored(1000);
        Host.ticks(60);
        ImageView area = (ImageView) Host.widgetView(widgetId).findViewById(R.id.move_area);
        // After 60 ticks the egg's plant is drawn whole: the pixel at (100, 96) is checked against
        // a fixed colour.
        assertEquals(0xFF66BB6A, ((BitmapDrawable) area.getDrawable()).getBitmap().getPixel(100, 96));

        Host.tap(widgetId, R.id.button_b);
        // An egg takes no water; the tap only shows the wait-to-hatch toast.
        assertEquals(0, Host.pet(widgetId).getWater());
        assertEquals(app.getString(R.string.toast_wait_to_hatch), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foodsAddHealthAndAFedPetRefuses() {
        int widgetId = Host.newPet();
        Pet pet = Host.pet(widgetId);
        // This tap on button_c opens the food page, whose three buttons are then tried in turn.
        Host.tap(widgetId, R.id.button_c);
        int[] foods = {R.id.button_b, R.id.button_c, R.id.button_d};
        // These are the running health totals after each food, each read after ten ticks.
        int[] health = {30, 50, 60};
        for (int food = 0; food < 3; food++) {
            Host.tap(widgetId, foods[food]);
            Host.ticks(10);
            assertEquals(health[food], pet.getHealth());
        }
        assertEquals(60, Host.progress(Host.widgetView(widgetId), R.id.progressBarWidget_health));
        // Each food is counted once across the three feed counters.
        assertEquals(3, pet.getFeedA() + pet.getFeedB() + pet.getFeedC());

        pet.setHealth(98);
        Host.tap(widgetId, R.id.button_b);
        // At 98 the pet refuses food: health stays the same and the effect is 20.
        assertEquals(98, pet.getHealth());
        assertEquals(20, Host.effect(widgetId));
        Host.ticks(6);
        pet.setStatus(1);
        Host.tap(widgetId, R.id.button_d);
        // With status 1, button_d on the food page resets status to 0 and stores health as 100.
        assertEquals(0, pet.getStatus());
        assertEquals(100, database.getPetByWidgetId(widgetId).getHealth());
        Host.ticks(10);
        pet.setHealth(90);
        Host.tap(widgetId, R.id.button_d);
        // At health 90, button_d gives effect 4.
        assertEquals(4, Host.effect(widgetId));
    }

    @Test
    public void testPreferencesRotateTheSpeciesAndResetEvolution() {
        int widgetId = Host.newPet();
        // Both test preferences are written with commit, so they are in place before the first
        // tap.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_next_pet), true)
                .putBoolean(app.getString(R.string.pref_key_evolution_btn), true).commit();
        Host.tap(widgetId, R.id.button_c);
        Host.tap(widgetId, R.id.button_c);
        Host.tap(widgetId, R.id.button_c);
        // With both preferences on, three taps on button_c leave the pet id at 1200. A tap on
        // button_d then drops the stored evolution points to 0.
        assertEquals(1200, database.getPetByWidgetId(widgetId).getPetId());
        Host.tap(widgetId, R.id.button_d);
        assertEquals(0, database.getPetByWidgetId(widgetId).getEvoPoints());
    }

    @Test
    public void weedClearsThePoops() {
        int widgetId = Host.newPet();
        Host.pet(widgetId).setPoops(3);
        // button_d opens the weed page, and its button_b clears the three poops: happy becomes 4
        // and the effect is 12.
        Host.tap(widgetId, R.id.button_d);
        Host.tap(widgetId, R.id.button_b);
        assertEquals(0, database.getPetByWidgetId(widgetId).getPoops());
        assertEquals(4, Host.pet(widgetId).getHappy());
        assertEquals(12, Host.effect(widgetId));
    }

    @Test
    public void lightAndShelterExcludeEachOther() {
        int widgetId = Host.newPet();
        app.setWeather(Host.weather("New York"));
        View widget = Host.widgetView(widgetId);
        Host.tap(widgetId, R.id.button_d);
        // The first tap opens the weed and shelter page, and the second turns the lamp on: light
        // reads 85 and the lamp image shows, even after a pet check.
        Host.tap(widgetId, R.id.button_d);
        assertEquals(85, Host.progress(widget, R.id.progressBarWidget_light));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.imageView_light).getVisibility());
        Host.fire("ACTION_PET_CHECKING");
        Host.ticks(1);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.imageView_light).getVisibility());

        // Shelter on the same page clears the UV lamp, so light falls to 55 and only the shelter
        // image shows after the next check.
        Host.tap(widgetId, R.id.button_c);
        assertFalse(Host.pet(widgetId).getHasUvLamp());
        assertEquals(55, Host.progress(widget, R.id.progressBarWidget_light));
        Host.fire("ACTION_PET_CHECKING");
        Host.ticks(1);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.imageView_shelter).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.imageView_light).getVisibility());
    }

    @Test
    public void lampSwitchesDayAndNightAndSendsThePetToSleepAtNight() {
        int widgetId = Host.newPet();
        View widget = Host.widgetView(widgetId);
        Host.click(widgetId, "ACTION_CLICK_BUTTON_LAMP");
        // At noon the lamp switches to the night scene and the pet stays awake.
        assertEquals(R.drawable.bg_0_night, Host.image(widget, R.id.background_scene));
        assertFalse(Host.pet(widgetId).getSleeping());

        // At 23:00 the lamp switches back to the day scene, stores lamp on, puts the pet to sleep
        // and gives effect 5.
        Host.atHour(23);
        Host.click(widgetId, "ACTION_CLICK_BUTTON_LAMP");
        assertEquals(R.drawable.bg_0, Host.image(widget, R.id.background_scene));
        assertTrue(database.getPetByWidgetId(widgetId).getLampOn());
        assertTrue(Host.pet(widgetId).getSleeping());
        assertEquals(5, Host.effect(widgetId));
    }

    @Test
    public void buttonsAndThePetOpenTheirScreens() {
        int widgetId = Host.newPet();
        Host.tap(widgetId, R.id.move_area);
        Intent area = shadowOf(app).getNextStartedActivity();
        assertEquals(PetMainActivity.class.getName(), area.getComponent().getClassName());
        // The pet area opens the pet screen with index 0. The info button sends no index, so -1
        // comes back as the default.
        assertEquals(0, area.getIntExtra("index", 1));
        assertEquals(widgetId, area.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        Host.tap(widgetId, R.id.button_a);
        Host.tap(widgetId, R.id.button_b);
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(PetMainActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(-1, info.getIntExtra("index", -1));
        Host.tap(widgetId, R.id.button_c);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Host.click(widgetId, "ACTION_CLICK_BUTTON_HELP");
        assertEquals(GuideActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weatherRefreshFillsEveryWidgetByPlaceOrLocation() {
        int tapped = Host.newPet();
        int other = Host.newPet();
        // The refresh starts from one widget but fills the other one too, and the settings store
        // the place as shown. The name "london" comes back as "London".
        refreshByName(tapped, "london");
        View widget = Host.widgetView(other);
        assertEquals("London", Host.text(widget, R.id.place));
        assertEquals("Rain", Host.text(widget, R.id.descriptions));
        assertEquals("12 \u2103", Host.text(widget, R.id.temp));
        assertEquals("Humidity:82%", Host.text(widget, R.id.humidity));
        // Rain gives a light level of 35, while the Sydney weather below gives 90.
        assertEquals(35, Host.progress(widget, R.id.progressBarWidget_light));
        assertEquals("London", WidgetSettings.getWeather(app).getPlace());

        // With GPS enabled again, the next weather alarm uses the simulated position instead of
        // the saved name.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location sydney = new Location(LocationManager.GPS_PROVIDER);
        sydney.setLatitude(-33.8);
        sydney.setLongitude(151.0);
        shadowOf(locations).simulateLocation(sydney);
        Host.fire("ACTION_WEATHER_UPDATE");
        assertEquals("Sydney", Host.text(Host.widgetView(tapped), R.id.place));
        assertEquals(90, Host.progress(Host.widgetView(tapped), R.id.progressBarWidget_light));
    }

    @Test
    public void withNoAnswerTheSpinnerStopsAfterFifteenSeconds() {
        int widgetId = Host.newPet();
        View spinner = Host.widgetView(widgetId).findViewById(R.id.progressBar_update);
        refreshByName(widgetId, "Atlantis");
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The spinner stays visible at 14 seconds and is gone at 15.
        Host.idleFor(14);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        Host.idleFor(1);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void withoutCurrentConditionsTheFirstForecastDayShows() {
        int widgetId = Host.newPet();
        refreshByName(widgetId, "Tokyo");
        Host.ticks(1);
        View widget = Host.widgetView(widgetId);
        // With no current conditions for Tokyo, the first forecast day supplies the text and the
        // sunny icon.
        assertEquals("Sunny", Host.text(widget, R.id.descriptions));
        int icon = Host.image(widget, R.id.weather_area);
        assertTrue(icon == R.drawable.weather_sunny_1 || icon == R.drawable.weather_sunny_2);
    }

    @Test
    public void removingAWidgetDeletesAYoungPetAndStoresAnOlderOne() {
        int young = Host.newPet();
        int older = Host.newPet();
        // 1300 as the pet id makes this the older pet. It is saved before the widget is deleted,
        // so the deletion sees that id.
        Host.pet(older).changePetId(1300);
        app.savePet(older);
        for (int widgetId : new int[] {young, older}) {
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                    .setClass(app, PetWidgetProvider.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
            // Each deletion is run to its end before the next broadcast is sent.
            Host.idle();
        }
        assertNull(database.getPetByWidgetId(young));
        Pet stored = database.getPetByWidgetId(older);
        assertEquals(1300, stored.getPetId());
        // The young pet's row is gone, while the older one stays with active false and the store
        // toast shown.
        assertFalse(stored.getActive());
        assertEquals(app.getString(R.string.toast_store), ShadowToast.getTextOfLatestToast());
    }
}
