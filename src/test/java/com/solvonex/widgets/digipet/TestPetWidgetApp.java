package com.solvonex.widgets.digipet;

import com.b.a.m;
import com.solvonex.widgets.digipet.effect.PetWidgetRenderer;
import com.solvonex.widgets.digipet.storage.PetDatabase;
import com.solvonex.widgets.digipet.storage.PrefsHelper;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a fresh process starts it: Robolectric keeps static fields between the tests of one
 * sandbox, so they are cleared first. Every test starts at noon.
 */
public class TestPetWidgetApp extends PetWidgetApp {

    @Override
    public void onCreate() {
        for (String alarm : new String[] {"widgetUpdateIntent", "petCheckIntent", "weatherIntent"}) {
            ReflectionHelpers.setStaticField(PetWidgetApp.class, alarm, null);
        }
        skipUpdates = 0;
        ReflectionHelpers.setStaticField(PetDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(MediaCache.class, "instance", null);
        ReflectionHelpers.setStaticField(PetWidgetRenderer.class, "canvasBitmap", null);
        ReflectionHelpers.setStaticField(PrefsHelper.class, "toast", null);
        ReflectionHelpers.setStaticField(ScreenStateReceiver.class, "screenOn", true);
        ReflectionHelpers.setStaticField(ScreenStateReceiver.class, "lastScreenOnMillis", 0L);
        ReflectionHelpers.setStaticField(PetWidgetProvider.class, "rotationIndex", 0);
        PetWidgetProvider.weatherReady = false;
        m.a().setUnlocked(false);
        Host.atHour(12);
        super.onCreate();
    }
}
