/*
 * Drives the application under Robolectric through Host and checks its start and how it restarts
 * the widgets. The first test reads the three repeating alarms and the receivers that the start
 * leaves. It then stores a weather and a preference and calls onCreate again to see them read
 * back. The other two tests send screen, configuration and install events to a placed pet widget.
 * They check that the tick stops or the configuration is marked changed, and that the next visible
 * tick rebuilds the widget's buttons.
 */
package com.solvonex.widgets.digipet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.storage.WidgetSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's start, and how screen, configuration and install events restart the widgets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

    private final PetWidgetApp app = Host.app();

    @Test
    public void startSchedulesTheAlarmsRegistersReceiversAndReadsWhatWasStored() {
        // Intervals are in milliseconds: the widget tick runs every half second, the pet check
        // every 5 minutes (300000) and the weather update every 30 minutes (1800000).
        assertEquals(500, Host.alarm("ACTION_WIDGET_UPDATE").getIntervalMs());
        assertEquals(300000, Host.alarm("ACTION_PET_CHECKING").getIntervalMs());
        assertEquals(1800000, Host.alarm("ACTION_WEATHER_UPDATE").getIntervalMs());
        List<Class<?>> receivers = new ArrayList<Class<?>>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(wrapper.getBroadcastReceiver().getClass());
        }
        assertTrue(receivers.contains(ScreenStateReceiver.class));
        assertTrue(receivers.contains(InstallReceiver.class));

        // The first start ran before these values were saved, so onCreate is called a second time
        // to make the app read them.
        WidgetSettings.saveWeather(app, Host.weather("London"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_button_sound), true).commit();
        app.onCreate();
        assertEquals("London", app.getWeather().getPlace());
        assertTrue(PetWidgetApp.buttonSound);
    }

    @Test
    public void screenOffStopsTheTickAndScreenOnRebuildsTheWidget() {
        int widgetId = Host.newPet();
        View widget = Host.widgetView(widgetId);
        Host.tap(widgetId, R.id.button_c);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle delivers the queued broadcast before the check; screen off must remove the tick
        // alarm outright, so Host.alarm finds none.
        Host.idle();
        assertNull(Host.alarm("ACTION_WIDGET_UPDATE"));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle();
        // After screen on, one tick draws the rebuilt widget: button B shows the image that the
        // earlier tap on button C leads to, and the rebuild has cleared configChanged.
        Host.ticks(1);
        assertEquals(R.drawable.wid_btn_img_wat_1, Host.image(widget, R.id.button_b));
        assertFalse(app.configChanged);
    }

    @Test
    public void configurationChangeAndInstallRebuildOnTheNextVisibleTick() {
        int widgetId = Host.newPet();
        View widget = Host.widgetView(widgetId);
        ShadowKeyguardManager keyguard =
                shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE));
        // The configuration change only marks the app; with the lock screen up, the tick that
        // follows leaves button B as it was.
        app.onConfigurationChanged(new Configuration());
        Host.tap(widgetId, R.id.button_c);
        keyguard.setKeyguardLocked(true);
        Host.ticks(1);
        assertEquals(R.drawable.wid_btn_img_a_1, Host.image(widget, R.id.button_b));

        // Once the screen is unlocked, the next tick does the rebuild and the image from the tap
        // appears.
        keyguard.setKeyguardLocked(false);
        Host.ticks(1);
        assertEquals(R.drawable.wid_btn_img_wat_1, Host.image(widget, R.id.button_b));

        // A package install reaches InstallReceiver, which sets configChanged through the app's
        // ConfigChangedTask; no tick runs after it, so the flag stays set.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:other.app")));
        Host.idle();
        assertTrue(app.configChanged);
    }
}
