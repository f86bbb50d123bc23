/*
 * Lists every pet from PetDatabase and links to the other screens. The list loads in onCreate and
 * reloads on each resume. A tap opens PetMainActivity for that pet's widget, and a long press on
 * an inactive pet asks for confirmation before RemovePetClickListener acts. Active pets are never
 * offered for deletion: the long press ignores them and the context menu shows a toast instead.
 * selectedPet holds the pet last picked by either path, for later steps to read.
 */
package com.solvonex.widgets.digipet.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.Pet;
import com.solvonex.widgets.digipet.storage.PetDatabase;
import com.solvonex.widgets.digipet.storage.PrefsHelper;

import java.util.List;

public class MainPetListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

    PetListAdapter adapter;
    PetDatabase petRepo;
    ListView petList;
    Button guideButton;
    Pet selectedPet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_pet_list);

        petRepo = PetDatabase.getInstance(this);

        petList = (ListView) findViewById(R.id.listView_pets);
        petList.setEmptyView(findViewById(R.id.textView_empty));

        List pets = petRepo.getAllPets();
        adapter = new PetListAdapter(this, pets);
        petList.setAdapter(adapter);
        petList.setOnItemClickListener(this);
        petList.setOnItemLongClickListener(this);

        guideButton = (Button) findViewById(R.id.button_guide);
        guideButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

        // Reloads from the database so changes made while another screen was in front show on
        // return.
        adapter.setItems(petRepo.getAllPets());

	}

	public void openSettings(View v){

        Intent i = new Intent(this,SettingsActivity.class);
        startActivity(i);

    }


    @Override
    public void onClick(View v){

        if(v.equals(guideButton)){
            Intent i = new Intent(this,HowToStartActivity.class);
            startActivity(i);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent i = new Intent(this,PetMainActivity.class);
        // The literal key equals the value of AppWidgetManager.EXTRA_APPWIDGET_ID, which
        // PetMainActivity reads back.
        i.putExtra("appWidgetId",((Pet)adapter.getItem(position)).getWidgetId());

        startActivity(i);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        selectedPet = (Pet) adapter.getItem(position);

        // For an active pet the method returns false, leaving the long press unconsumed so the
        // list may go on to its context menu; only inactive pets get the delete dialog.
        if(selectedPet.getActive()){
            // do nothing
        }else{

            createDeleteDialog().show();
            return true;

        }

        return false;
    }

    private Dialog createDeleteDialog() {
        return new AlertDialog.Builder(this).setTitle(R.string.deleteConfirmation_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.deleteConfirmation)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new RemovePetClickListener(this)).create();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info;

        // Menus not raised from an adapter view carry other menu info; the cast then fails and the
        // item is reported as unhandled.
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("MainPetListActivity", "bad menuInfo", e);
            return false;
        }

        boolean isHandled;

        switch (item.getItemId()) {

            case R.id.menu_delete:
                selectedPet = (Pet) adapter.getItem(info.position);
                // Same rule as the long press: an active pet gets a long toast instead of the
                // confirmation.
                if (selectedPet.getActive()) {
                    PrefsHelper.showToast(this, getResources().getString(R.string.err_cannot_not_delete), Toast.LENGTH_LONG);
                } else {
                    showDialog(R.id.dialog_delete_pet_confirmation);
                }
                isHandled = true;
                break;
            default:
                isHandled = super.onContextItemSelected(item);
        }
        return isHandled;
    }


}
