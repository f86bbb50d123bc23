package com.solvonex.widgets.digipet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import weather.WeatherFinder;
import weather.WeatherInfo;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.activity.WidgetConfigActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The host's part under Robolectric, as Android and a launcher do it: widgets on the home screen,
 * the configure activity, alarms and broadcasts.
 */
public class Host {

    public static PetWidgetApp app() {
        return (PetWidgetApp) RuntimeEnvironment.getApplication();
    }

    public static AppWidgetManager widgets() {
        return AppWidgetManager.getInstance(app());
    }

    /** Places a widget on the home screen; returns its id. */
    public static int placeWidget() {
        return shadowOf(widgets()).createWidget(PetWidgetProvider.class, R.layout.digipet_widget);
    }

    /** Opens the widget's configure activity, as the launcher does after placing it. */
    public static WidgetConfigActivity configure(int widgetId) {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
    }

    /** A new widget with a new pet; returns the widget id. */
    public static int hatch() {
        int widgetId = placeWidget();
        press(configure(widgetId), app().getString(R.string.new_pet));
        return widgetId;
    }

    /**
     * A new pet whose widget has had its first full rebuild and no ticks left to skip, so that
     * every tick from now on draws.
     */
    public static int newPet() {
        int widgetId = hatch();
        ticks(7);
        return widgetId;
    }

    public static void press(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
            }
        }
        idle();
    }

    /** The scheduled alarm whose intent has this action, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Runs the alarm of this action as AlarmManager would, then the work it queued. */
    public static void fire(String action) {
        Intent intent = shadowOf(alarm(action).operation).getSavedIntent();
        Robolectric.buildService(PlantService.class, intent).create().startCommand(0, 1);
        idle();
    }

    /** Taps a view of the widget on the home screen. */
    public static void tap(int widgetId, int viewId) {
        widgetView(widgetId).findViewById(viewId).performClick();
        idle();
    }

    /** Sends the broadcast of a widget action that no button carries. */
    public static void click(int widgetId, String action) {
        app().sendBroadcast(new Intent(app(), PetWidgetProvider.class).setAction(action)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        idle();
    }

    public static void ticks(int count) {
        for (int tick = 0; tick < count; tick++) {
            fire("ACTION_WIDGET_UPDATE");
        }
    }

    public static Pet pet(int widgetId) {
        return app().getPet(widgetId);
    }

    public static int effect(int widgetId) {
        return app().getPetView(widgetId).getEffectType();
    }

    /** The weather of a place from the weather library. */
    public static WeatherInfo weather(String place) {
        final WeatherInfo[] found = new WeatherInfo[1];
        WeatherFinder.getInstance().queryByPlaceName(app(), place, weather -> found[0] = weather);
        idle();
        return found[0];
    }

    /** Sets the local time zone so that it is now the given hour here. */
    public static void atHour(int hour) {
        int offset = ((hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24;
        TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "Here"));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    public static View widgetView(int widgetId) {
        return shadowOf(widgets()).getViewFor(widgetId);
    }

    public static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static int progress(View root, int id) {
        return ((ProgressBar) root.findViewById(id)).getProgress();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the view out at the given size in pixels and writes it as a PNG. */
    public static void screenshot(View view, int width, int height, String name) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
