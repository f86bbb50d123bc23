/*
 * Shows the toString of every active pet from PetDatabase, one per line, in a single text view;
 * onCreate must load pets before buildDebugText reads them.
 */
package com.solvonex.widgets.digipet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.Pet;
import com.solvonex.widgets.digipet.storage.PetDatabase;

import java.util.List;

public class DebugActivity extends Activity {


    private PetDatabase petRepo;



    private List pets;


    /**
     * A newline follows each pet, so the text ends with one; an empty list gives an empty string.
     */
    private String buildDebugText(){

        String debugInfo = "";
        for (Object obj : pets){

            Pet pet = (Pet) obj;
            debugInfo += pet.toString();
            debugInfo += "\n";

        }

        return debugInfo;

    }


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_activity);


        petRepo = PetDatabase.getInstance(this);

        pets = petRepo.getActivePets();
        TextView textView = (TextView) findViewById(R.id.textView_debug_info);
        textView.setText(buildDebugText());

    }
}
