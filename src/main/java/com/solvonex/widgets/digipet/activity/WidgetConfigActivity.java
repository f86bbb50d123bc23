/*
 * Runs as the configuration step for a newly placed app widget. It reads the widget id from the
 * launching intent and lets the user either bind an inactive pet to it or create a new one. Each
 * choice returns RESULT_OK with the widget id and finishes, and leaving any other way reports
 * RESULT_CANCELED. On each resume it also posts a LocationCheckRunnable one second later.
 */
package com.solvonex.widgets.digipet.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.Pet;
import com.solvonex.widgets.digipet.PetWidgetApp;
import com.solvonex.widgets.digipet.storage.PetDatabase;
import com.solvonex.widgets.digipet.storage.WidgetSettings;

import java.util.List;

public class WidgetConfigActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    PetListAdapter adapter;
    PetDatabase petRepo;
    ListView petList;
    List pets;
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Set before anything else so that backing out, or the early finish below, reports the
        // configuration as cancelled.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.activity_widget_plant_config);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            widgetId = extras.getInt (AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widgetId, just bail.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // widgetId starts at INVALID_APPWIDGET_ID, so missing extras also lead here.
            finish();
        }

        petRepo = PetDatabase.getInstance(this);

        // Only inactive pets are offered, so a pet already bound to another widget cannot be
        // taken.
        pets = petRepo.getInactivePets();

        petList = (ListView) findViewById(R.id.listView_pets);
        petList.setEmptyView(findViewById(R.id.textView_empty));
        adapter = new PetListAdapter(this, pets);
        petList.setAdapter(adapter);
        petList.setOnItemClickListener(this);
	}

    public void createNewPet(View view){

        // Stores starting settings for this widget id with the values shown, then asks the app to
        // redraw the widget before reporting success.
        WidgetSettings.savePetSettings(this, widgetId, "TMP", 0, 0);

        ((PetWidgetApp) getApplicationContext()).refreshWidget(widgetId);

        // Sets up our resultValue to send back to the AppWidgetManager
        Intent resultValue = new Intent();
        resultValue.putExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();

    }

    @Override
    public void onResume(){
        super.onResume();
        // super.onResume has already posted a LocationAlertRunnable; this adds a
        // LocationCheckRunnable on the same handler with the same one-second delay.
        handler.postDelayed(new LocationCheckRunnable(this), 1000);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.widget_plant_config, menu);
		return true;
	}

	public void openSettings(View v){

        Intent i = new Intent(this,SettingsActivity.class);
        startActivity(i);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Pet selectedPet = (Pet) adapter.getItem(position);

        // Marking the pet active with this widget id and saving it takes it off the inactive list
        // and blocks its deletion in MainPetListActivity.
        selectedPet.setWidgetId(widgetId);
        selectedPet.setActive(true);
        petRepo.updatePet(selectedPet); // assign widget to pet

        Intent resultValue = new Intent();
        resultValue.putExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();


    }
}
