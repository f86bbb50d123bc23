/*
 * Dialog click handler that deletes the activity's selectedPet through petRepo, then resets the
 * adapter with a fresh getAllPets() list. The which argument is not read, and when nothing is
 * selected only a warning is logged.
 */
package com.solvonex.widgets.digipet.activity;

import android.content.DialogInterface;
import android.util.Log;

class RemovePetClickListener implements DialogInterface.OnClickListener {

    RemovePetClickListener(MainPetListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(activity.selectedPet != null) {
            activity.petRepo.deletePet(activity.selectedPet);

            // reload adapter
            activity.adapter.setItems(activity.petRepo.getAllPets());
        }else{
            Log.w("MainPetListActivity", "no selected pet.");
        }
    }

    final MainPetListActivity activity;

}
