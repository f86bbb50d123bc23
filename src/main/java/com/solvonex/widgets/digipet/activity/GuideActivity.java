/*
 * Displays the static guide_activity layout; it holds no state and handles no input of its own.
 */
package com.solvonex.widgets.digipet.activity;

import android.app.Activity;
import android.os.Bundle;

import com.kcinapp.plantme.R;

public class GuideActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide_activity);

    }
}
