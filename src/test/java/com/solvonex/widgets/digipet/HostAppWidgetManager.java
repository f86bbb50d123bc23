package com.solvonex.widgets.digipet;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The home screen's widget manager, which ignores an update for a widget id it doesn't hold, as
 * Android does (Robolectric's own throws).
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        Map<Integer, ?> widgets = ReflectionHelpers.getField(this, "widgetInfos");
        if (widgets.containsKey(appWidgetId)) {
            super.updateAppWidget(appWidgetId, views);
        }
    }
}
