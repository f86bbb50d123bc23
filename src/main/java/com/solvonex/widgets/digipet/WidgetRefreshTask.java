/*
 * When run while PetWidgetProvider.weatherReady is false, hides the update progress bar on every
 * placed PetWidgetProvider widget by pushing a fresh RemoteViews of the widget layout to each one.
 */
package com.solvonex.widgets.digipet;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.RemoteViews;

import com.kcinapp.plantme.R;

class WidgetRefreshTask implements Runnable {

    final PetWidgetProvider _owner;

    WidgetRefreshTask(PetWidgetProvider owner) {
        _owner = owner;
    }

    @Override
    public void run() {
        if (PetWidgetProvider.weatherReady == false) {
            PetWidgetApp app = PetWidgetApp.getInstance();
            AppWidgetManager gm = AppWidgetManager.getInstance(app
                    .getApplicationContext());
            int[] ids = gm.getAppWidgetIds(new ComponentName(app,
                    PetWidgetProvider.class));
            for (int id : ids) {
                // The new RemoteViews carries only this visibility change, which updateAppWidget
                // applies to each widget id.
                RemoteViews root = new RemoteViews(app.getPackageName(),
                        R.layout.digipet_widget);
                root.setViewVisibility(R.id.progressBar_update, View.GONE);
                gm.updateAppWidget(id, root);
            }
        }
    }

}
