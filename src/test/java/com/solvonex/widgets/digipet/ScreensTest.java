/*
 * Drives the app's activities under Robolectric with native graphics and checks what each screen
 * shows and where its controls lead. Each test first sets up state through Host and the pet
 * database, then builds an activity with Robolectric.buildActivity(...).setup() and reads views
 * from its decor view, or acts on its list rows, preferences and dialogs. Started activities are
 * read from the application shadow's queue of started intents, so each read takes the oldest
 * intent not yet read. The app and database fields are set when JUnit creates the test instance,
 * before the test body runs.
 */
package com.solvonex.widgets.digipet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.activity.AboutActivity;
import com.solvonex.widgets.digipet.activity.DebugActivity;
import com.solvonex.widgets.digipet.activity.GuideActivity;
import com.solvonex.widgets.digipet.activity.HowToStartActivity;
import com.solvonex.widgets.digipet.activity.MainPetListActivity;
import com.solvonex.widgets.digipet.activity.PetMainActivity;
import com.solvonex.widgets.digipet.activity.SettingsActivity;
import com.solvonex.widgets.digipet.storage.PetDatabase;
import com.solvonex.widgets.digipet.storage.WidgetSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The app's screens: the pet screen, the pet list, the settings, the location prompt and the
 * static screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    private final PetWidgetApp app = Host.app();
    /**
     * The list screen reads the same database, so a pet inserted here shows as a row and a
     * deletion there can be counted here.
     */
    private final PetDatabase database = PetDatabase.getInstance(app);

    /**
     * Reading the intent removes it from the shadow's queue. If nothing was started,
     * getNextStartedActivity returns null and the chained getComponent throws, failing the test.
     */
    private static String started() {
        return shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void petScreenShowsInfoForecastAndEvolutionTree() {
        int widgetId = Host.newPet();
        app.setWeather(Host.weather("New York"));
        // The health is changed on the in-memory pet and then saved, so the screen built
        // afterwards reads 80 and not the new pet's starting value.
        Host.pet(widgetId).setHealth(80);
        app.savePet(widgetId);
        // The widget id passed in EXTRA_APPWIDGET_ID picks the pet whose info the screen shows.
        PetMainActivity screen = Robolectric.buildActivity(PetMainActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        View root = screen.getWindow().getDecorView();

        assertEquals("Sleedy", Host.text(root, R.id.textView_name));
        // The mood text carries its leading ": " in the value view itself.
        assertEquals(": Happy", Host.text(root, R.id.textView_mood_value));
        assertEquals(80, Host.progress(root, R.id.progressBar_health));
        assertEquals("New York", Host.text(root, R.id.place));
        Drawable sky = ((ImageView) root.findViewById(R.id.imageViewWeatherAnimation)).getDrawable();
        // The sky is an AnimationDrawable. Drawables have no value equality, so its first frame is
        // matched by the resource it was created from.
        assertEquals(R.drawable.weather_partly_1,
                shadowOf(((AnimationDrawable) sky).getFrame(0)).getCreatedFromResId());
        View monday = root.findViewById(R.id.forecast1);
        assertEquals("MON", Host.text(monday, R.id.textView_weekday));
        // The forecast cell shows the low, then the high.
        assertEquals("15° / 23°", Host.text(monday, R.id.textView_degree));
        ImageView baby = (ImageView) root.findViewById(R.id.imageView_baby1);
        ImageView child = (ImageView) root.findViewById(R.id.imageView_baby2);
        // Only the first evolution stage is drawn without a colour filter; the second is tinted,
        // and the last shows the lock orb.
        assertNull(baby.getDrawable().getColorFilter());
        assertNotNull(child.getDrawable().getColorFilter());
        assertEquals(R.drawable.orb_org_lock, Host.image(root, R.id.imageView_ultimate));

        root.findViewById(R.id.imageButton_right).performClick();
        // After one tap on the right arrow the pager stands at item 2.
        assertEquals(2, ((ViewPager) root.findViewById(R.id.pager)).getCurrentItem());
        assertNotNull(root.findViewById(R.id.adView));
        root.findViewById(R.id.imageView_purchase).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void petListOpensAPetAndDeletesAStoredOne() {
        int widgetId = Host.newPet();
        // 1300 goes in as the pet id. The pet is written straight to the table, so the list holds
        // two rows: the widget's pet at row 0 and this stored one at row 1.
        Pet stored = new Pet(0, 1300, "");
        // The row's creation text is built from this time, so it must be set before the list
        // loads.
        stored.setCreateTime(new Date());
        database.insertPet(stored);
        MainPetListActivity list = Robolectric.buildActivity(MainPetListActivity.class).setup().get();
        ListView pets = (ListView) list.findViewById(R.id.listView_pets);
        assertEquals(2, pets.getCount());
        View storedRow = pets.getChildAt(1);
        assertEquals("Treeli", Host.text(storedRow, R.id.textViewName));
        assertTrue(Host.text(storedRow, R.id.textViewCreationTime).startsWith("Created "));
        // A stored pet's row shows the storage icon, while the active pet's row shows its
        // background.
        assertEquals(R.drawable.storage, Host.image(storedRow, R.id.imageView_active));
        assertEquals(R.drawable.bg_0, Host.image(pets.getChildAt(0), R.id.imageView_active));

        shadowOf(pets).performItemClick(0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PetMainActivity.class.getName(), open.getComponent().getClassName());
        // "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID, so the pet screen
        // gets the widget id under its usual key.
        assertEquals(widgetId, open.getIntExtra("appWidgetId", 0));

        // A long press on the active pet's row returns false and opens nothing. A long press on
        // the stored row opens a confirm dialog, and its positive button deletes that pet.
        assertFalse(pets.getOnItemLongClickListener().onItemLongClick(pets, pets.getChildAt(0), 0, 0));
        pets.getOnItemLongClickListener().onItemLongClick(pets, storedRow, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Both the adapter and the table drop to one row, which is the widget's pet.
        assertEquals(1, pets.getCount());
        assertEquals(1, database.getAllPets().size());

        list.findViewById(R.id.button_guide).performClick();
        // started() takes the next intent; the pet screen's intent was already taken above, so
        // this reads the guide's.
        assertEquals(HowToStartActivity.class.getName(), started());
    }

    @Test
    public void settingsApplyAtOnce() {
        int widgetId = Host.newPet();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With the extras locked, neither the test category nor the buy entry is on the screen.
        assertNull(settings.findPreference(app.getString(R.string.pref_category_key_test)));
        assertNull(settings.findPreference(app.getString(R.string.pref_key_buy)));

        ((SwitchPreference) settings.findPreference(app.getString(R.string.pref_key_button_feedback)))
                .setChecked(false);
        // The static flag changes as soon as the switch does, with no need to leave the screen.
        assertFalse(PetWidgetApp.buttonFeedback);
        // The new value comes as a string of milliseconds, 3600000 being one hour, and the weather
        // alarm's interval takes it at once.
        settings.onPreferenceChange(settings.findPreference("update_interval"), "3600000");
        assertEquals(3600000, Host.alarm("ACTION_WEATHER_UPDATE").getIntervalMs());

        PreferenceScreen screen = settings.getPreferenceScreen();
        settings.onPreferenceTreeClick(screen, settings.findPreference(app.getString(R.string.pref_key_about)));
        assertEquals(AboutActivity.class.getName(), started());
        settings.onPreferenceTreeClick(screen, settings.findPreference(app.getString(R.string.pref_key_show_debug_info)));
        // The debug intent is taken from the queue and used to build the debug screen, whose text
        // must name this widget's id.
        Intent debug = shadowOf(app).getNextStartedActivity();
        Activity debugScreen = Robolectric.buildActivity(DebugActivity.class, debug).setup().get();
        assertTrue(Host.text(debugScreen.getWindow().getDecorView(), R.id.textView_debug_info)
                .contains("WidgetId=" + widgetId));
        settings.onPreferenceTreeClick(screen, settings.findPreference(app.getString(R.string.pref_key_inactive)));
        // The inactive entry leaves the database with no active pet.
        assertTrue(database.getActivePets().isEmpty());
    }

    @Test
    public void withoutALocationTheWeatherPromptTakesAManualPlace() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned off before the list screen starts, so the screen has no position to use.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The alarm's operation is kept for an identity check at the end: a different object shows
        // the weather alarm was set again.
        Object weatherAlarm = Host.alarm("ACTION_WEATHER_UPDATE").operation;
        Robolectric.buildActivity(MainPetListActivity.class).setup();
        // The prompt appears only after one second of idle time.
        Host.idleFor(1);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.toast_weather), shadowOf(prompt).getMessage().toString());

        // The negative button on the prompt leads to a second dialog whose view is an EditText for
        // the place.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        AlertDialog manual = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ShadowAlertDialog) shadowOf(manual)).getView()).setText("Tokyo");
        manual.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("Tokyo", WidgetSettings.getManualLocation(app));
        assertTrue(weatherAlarm != Host.alarm("ACTION_WEATHER_UPDATE").operation);
    }

    @Test
    public void staticScreensShowTheirText() {
        // The screens and their texts are paired by index. Each screen must hold exactly one view
        // whose text contains its string.
        List<Class<? extends Activity>> screens = Arrays.asList(GuideActivity.class, HowToStartActivity.class, AboutActivity.class);
        int[] texts = {R.string.guide_text, R.string.how_to_start_text, R.string.about_text};
        for (int i = 0; i < texts.length; i++) {
            Activity screen = Robolectric.buildActivity(screens.get(i)).setup().get();
            ArrayList<View> found = new ArrayList<View>();
            screen.getWindow().getDecorView().findViewsWithText(found, app.getString(texts[i]),
                    View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
        }
    }
}
