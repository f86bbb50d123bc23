/*
 * Checks the single rules under the widget's jobs, mostly on lone Pet objects built with widget id
 * 1 and an empty name, apart from any widget. Evolution ids follow PetInfo's layout, with the
 * stage in the hundreds digit and the branch in the last two digits. The light, water and stored
 * weather tests set or save weather fetched through Host. The storage, settings and effect tests
 * use the app's own PetDatabase, WidgetSettings and the renderer of a hatched widget.
 */
package com.solvonex.widgets.digipet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.b.a.m;
import com.solvonex.widgets.digipet.effect.ActionEffect;
import com.solvonex.widgets.digipet.effect.CycleEffect;
import com.solvonex.widgets.digipet.effect.DustEffect;
import com.solvonex.widgets.digipet.effect.Effect;
import com.solvonex.widgets.digipet.effect.PetWidgetRenderer;
import com.solvonex.widgets.digipet.storage.PetDatabase;
import com.solvonex.widgets.digipet.storage.WidgetSettings;
import com.solvonex.widgets.digipet.util.PetUtils;

import weather.WeatherInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Date;

/**
 * The rules that the jobs rest on: evolution, needs, sleep, poops, status, light, water, storage,
 * stored settings and effects.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    private final PetWidgetApp app = Host.app();

    private static Pet pet(int petId) {
        return new Pet(1, petId, "");
    }

    /**
     * Today at the given hour and minute in the default time zone; seconds and milliseconds stay
     * as they are now.
     */
    private static Date at(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time.getTime();
    }

    @Test
    public void evolutionBranchesFollowTheFoodBalance() {
        // The cases pin both directions of the comparison: the result changes between 6 and 5
        // against 3, and swapping the arguments to 3 against 6 gives 1.
        assertEquals(0, PetUtils.compareWithTolerance(6, 3));
        assertEquals(10, PetUtils.compareWithTolerance(5, 3));
        assertEquals(1, PetUtils.compareWithTolerance(3, 6));
        // With no feeds the child 1200 goes to branch 1302, while five of feed B give 1301. Each
        // step raises the hundreds digit by one: 1302 child, 1403 adult, 1501 perfect, 1600
        // ultimate.
        assertEquals(1302, PetUtils.getNextPetId(pet(1200)));
        Pet child = pet(1200);
        child.setFeedB(5);
        assertEquals(1301, PetUtils.getNextPetId(child));
        Pet catty = pet(1301);
        catty.setFeedA(5);
        assertEquals(1403, PetUtils.getNextPetId(catty));
        assertEquals(1408, PetUtils.getNextPetId(pet(1302)));
        assertEquals(1501, PetUtils.getNextPetId(pet(1403)));
        assertEquals(1600, PetUtils.getNextPetId(pet(1502)));
    }

    @Test
    public void extrasLockTheTopStages() {
        // An adult with no points left still cannot evolve until setUnlocked(true) is called; one
        // point left blocks it again.
        Pet adult = pet(1403);
        adult.setEvoPoints(0);
        assertFalse(adult.canEvolve());
        m.a().setUnlocked(true);
        assertTrue(adult.canEvolve());
        adult.setEvoPoints(1);
        assertFalse(adult.canEvolve());
    }

    @Test
    public void needsAreCappedAndHappinessFloored() {
        Pet pet = pet(1100);
        pet.setHealth(85);
        // Each gain stops at 100, even where it would go past: health 85 after feed(0), water 90
        // after addWater and happy 98 after increaseHappy all end at 100. Happy at 0 stays at 0
        // when decreased.
        pet.feed(0);
        assertEquals(100, pet.getHealth());
        pet.setWater(90);
        pet.addWater();
        assertEquals(100, pet.getWater());
        pet.setHappy(98);
        pet.increaseHappy();
        assertEquals(100, pet.getHappy());
        pet.setHappy(0);
        pet.decreaseHappy();
        assertEquals(0, pet.getHappy());
    }

    @Test
    public void nightRunsFromTenPmToSevenAm() {
        // The window runs from 22:00 inclusive to 7:00 exclusive across midnight, so 6:59 is night
        // and 7:00 and 21:59 are not.
        assertTrue(PetUtils.isNightTime(at(22, 0)));
        assertTrue(PetUtils.isNightTime(at(6, 59)));
        assertFalse(PetUtils.isNightTime(at(7, 0)));
        assertFalse(PetUtils.isNightTime(at(21, 59)));
    }

    @Test
    public void poopsComeThreeToFourHoursApartUpToFive() {
        Pet pet = pet(1100);
        pet.setPoops(4);
        // now is read before scheduling, so the measured wait is at least the scheduled delay. Two
        // schedules from 4 poops stop at 5, and the next poo must fall 179 to 240 minutes out,
        // which is three to four hours with a minute of slack.
        long now = System.currentTimeMillis();
        pet.schedulePoo();
        pet.schedulePoo();
        assertEquals(5, pet.getPoops());
        long wait = pet.getNextPooTime().getTime() - now;
        assertTrue(wait > 179 * 60000L && wait < 240 * 60000L);
        // The egg, stage 0 by its hundreds digit, gets no poop at all.
        Pet egg = pet(1000);
        egg.schedulePoo();
        assertEquals(0, egg.getPoops());
    }

    @Test
    public void statusAlternatesAndConditionFollowsHealth() {
        Pet pet = pet(1100);
        // With true the status toggles between 0 and 1; with false a status of 3 is kept as it is.
        pet.updateStatus(true);
        assertEquals(1, pet.getStatus());
        pet.updateStatus(true);
        assertEquals(0, pet.getStatus());
        pet.setStatus(3);
        pet.updateStatus(false);
        assertEquals(3, pet.getStatus());
        // The pairs place the condition boundaries: health 24 gives 1, 25 through 70 give 3, and
        // 71 gives 0.
        int[] health = {24, 25, 70, 71};
        int[] condition = {1, 3, 3, 0};
        for (int i = 0; i < health.length; i++) {
            pet.setHealth(health[i]);
            assertEquals(condition[i], pet.getCondition());
        }
    }

    @Test
    public void lightFollowsTheSkyTheLampAndTheShelter() {
        Pet pet = pet(1100);
        // With no weather set in this test and the UV lamp on, light is 50. Tokyo's weather raises
        // it to 65 and London's gives 50 again; with no lamp and a shelter it drops to 20.
        pet.setHasUvLamp(true);
        assertEquals(50, pet.computeLight());
        app.setWeather(Host.weather("Tokyo"));
        assertEquals(65, pet.computeLight());
        app.setWeather(Host.weather("London"));
        assertEquals(50, pet.computeLight());
        pet.setHasUvLamp(false);
        pet.setHasShelter(true);
        assertEquals(20, pet.computeLight());
    }

    @Test
    public void waterNeverDropsBelowHalfTheHumidity() {
        // Under New York's weather water has a floor of 32, half the humidity going by the test's
        // name. Setting 10 yields 32, 60 less 10 is 50, and 30 less 10 stops at 32 instead of 20.
        app.setWeather(Host.weather("New York"));
        Pet pet = pet(1100);
        pet.setWater(10);
        assertEquals(32, pet.getWater());
        pet.setWater(60);
        pet.reduceWater(10);
        assertEquals(50, pet.getWater());
        pet.setWater(30);
        pet.reduceWater(10);
        assertEquals(32, pet.getWater());
    }

    @Test
    public void petRowReadsBackAsSaved() {
        PetDatabase database = PetDatabase.getInstance(app);
        // Every field set here must read back. A new row starts inactive until activatePet, and as
        // no other row is active, widget 7 is the first active id.
        Pet pet = new Pet(7, 1302, "");
        pet.setFeedA(1);
        pet.setFeedB(2);
        pet.setFeedC(3);
        pet.setHealth(60);
        pet.setPoops(2);
        pet.setLampOn(false);
        pet.setHasShelter(true);
        pet.setEvoTree("1100,1200,");
        // A fixed create time checks that dates survive storage to the millisecond.
        pet.setCreateTime(new Date(1000000000000L));
        pet.setLastCallTime(new Date());
        pet.setNextPooTime(new Date());
        database.insertPet(pet);

        Pet back = database.getPetByWidgetId(7);
        assertEquals(1, back.getFeedA());
        assertEquals(2, back.getFeedB());
        assertEquals(3, back.getFeedC());
        assertEquals(60, back.getHealth());
        assertEquals(2, back.getPoops());
        assertFalse(back.getLampOn());
        assertTrue(back.getHasShelter());
        assertEquals("1100,1200,", back.getEvoTree());
        assertEquals(1000000000000L, back.getCreateTime().getTime());
        assertFalse(back.getActive());
        database.activatePet(back);
        assertEquals(7, database.getActiveWidgetIds().get(0));
        database.deletePet(back);
        assertNull(database.getPetByWidgetId(7));
    }

    @Test
    public void weatherIsStoredAsJsonAndSettingsHaveDefaults() {
        // No weather is stored at first. Tokyo's reply has code 3200, past the WeatherIcons table,
        // yet its forecast and humidity still round trip through the stored JSON.
        assertNull(WidgetSettings.getWeather(app));
        WidgetSettings.saveWeather(app, Host.weather("Tokyo"));
        WeatherInfo back = WidgetSettings.getWeather(app);
        assertEquals(3200, back.getCode());
        assertEquals("Sunny", back.getForecast1().getText());
        assertEquals("58", back.getHumidity());
        // Unparsable values fall back: broken JSON reads as no weather and an interval of "often"
        // as 1800000 ms, 30 minutes. The untouched keys give their defaults: New York, detection
        // on, and not new.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("weather", "{broken").putString("update_interval", "often").commit();
        assertNull(WidgetSettings.getWeather(app));
        assertEquals(1800000, WidgetSettings.getUpdateInterval(app));
        assertEquals("New York", WidgetSettings.getManualLocation(app));
        assertTrue(WidgetSettings.isDetectLocation(app));
        assertFalse(WidgetSettings.isNew(app));
    }

    @Test
    public void effectsEndAndHandOverToTheStateEffect() {
        // The action effect runs 10 draws and the cycle and dust effects 6 each, reporting a type
        // other than 1 until then. After the last draw the renderer's type is 1, the state effect
        // having taken over.
        int widgetId = Host.newPet();
        PetWidgetRenderer renderer = app.getPetView(widgetId);
        Effect[] effects = {new ActionEffect(renderer, 1100, 0), new CycleEffect(renderer, 1100, 3),
                new DustEffect(renderer, 1100)};
        int[] draws = {10, 6, 6};
        for (int i = 0; i < effects.length; i++) {
            renderer.setEffect(effects[i]);
            for (int draw = 0; draw < draws[i]; draw++) {
                assertTrue(renderer.getEffectType() != 1);
                renderer.updateWidget(null, null);
            }
            assertEquals(1, renderer.getEffectType());
        }
    }
}
