package com.solvonex.widgets.digipet.activity;

import android.app.Activity;
import android.os.Bundle;

import com.kcinapp.plantme.R;

/**
 * Static about screen; all of its content comes from the about_activity layout.
 */
public class AboutActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity);

    }
}
