package com.solvonex.widgets.digipet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.activity.MainPetListActivity;
import com.solvonex.widgets.digipet.activity.PetMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric: the application from the manifest, the launcher activity, one
 * widget placed and configured with a new pet, the app's alarms fired, the pet's screen opened.
 * Writes PNGs of the pet list, the widget and the pet screen under target/screens/.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = PetWidgetApp.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PetWidgetApp app = Host.app();
        // The device has a last known position, in New York.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.73);
        here.setLongitude(-73.99);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(here);

        ActivityController<MainPetListActivity> list =
                Robolectric.buildActivity(MainPetListActivity.class).setup();
        // The user goes to the home screen, places the widget and hatches a pet.
        list.pause().stop();
        int widgetId = Host.hatch();
        Host.ticks(4);
        Host.fire("ACTION_PET_CHECKING");
        Host.fire("ACTION_WEATHER_UPDATE");
        Host.ticks(6);

        View widget = Host.widgetView(widgetId);
        System.out.println("Widget " + widgetId + ": " + Host.text(widget, R.id.pet_name) + " in "
                + Host.text(widget, R.id.place) + ", " + Host.text(widget, R.id.temp));

        Host.click(widgetId, "ACTION_CLICK_BUTTON_INFO");
        Intent info = shadowOf(app).getNextStartedActivity();
        PetMainActivity petScreen = Robolectric.buildActivity(PetMainActivity.class, info).setup().get();
        list.restart().start().resume();

        Host.screenshot(list.get().getWindow().getDecorView(), 480, 800, "pet_list");
        Host.screenshot(widget, 480, 330, "widget");
        Host.screenshot(petScreen.getWindow().getDecorView(), 480, 800, "pet_screen");
    }
}
