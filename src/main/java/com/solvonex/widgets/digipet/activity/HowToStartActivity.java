/*
 * Shows the activity_how_to_start layout under the how-to-start title string; the screen holds no
 * state and handles no input.
 */
package com.solvonex.widgets.digipet.activity;

import android.app.Activity;
import android.os.Bundle;

import com.kcinapp.plantme.R;

public class HowToStartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        this.setTitle(R.string.title_how_to_start);
        setContentView(R.layout.activity_how_to_start);

    }


}
