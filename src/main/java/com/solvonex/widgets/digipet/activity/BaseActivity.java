/*
 * Gives its subclasses three shared behaviours. Activity results go to the IABUtil billing helper
 * first and reach the framework only when it declines them. Until the app is purchased, a purchase
 * icon pulses and opens a dialog on click. Each resume also posts a LocationAlertRunnable.
 * onCreate prepares the animation and the handler, and onResume then looks up the icon and top-bar
 * divider in whatever layout the subclass set, so subclasses call setContentView in their own
 * onCreate after super.onCreate.
 */
package com.solvonex.widgets.digipet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.billing.util.IABUtil;
import com.kcinapp.plantme.R;

public abstract class BaseActivity extends FragmentActivity{

    Context context;
    Handler handler;
    ImageView purchaseIcon;
    Animation purchaseAnimation;
    View topBarDivider;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("BaseActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!IABUtil.getInstance().handleActivityResult(requestCode, resultCode, data))
        {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...)
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            Log.d("BaseActivity", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        context = this;

        // REVERSE with INFINITE makes the icon play the animation forward and back without end,
        // giving a steady pulse.
        purchaseAnimation = AnimationUtils.loadAnimation(this, R.anim.purchase_icon);
        purchaseAnimation.reset();
        purchaseAnimation.setRepeatMode(Animation.REVERSE);
        purchaseAnimation.setRepeatCount(Animation.INFINITE);

        handler = new Handler();

    }

    @Override
    public void onResume(){
        super.onResume();

        // These views are looked up on resume rather than in onCreate because the subclass sets
        // its layout after super.onCreate returns. Either view may be missing from a layout, hence
        // the null checks.
        purchaseIcon = (ImageView) findViewById(R.id.imageView_purchase);
        topBarDivider = findViewById(R.id.top_bar_divider);

        if(!IABUtil.getInstance().isPurchased()){

            if(topBarDivider != null){
                topBarDivider.setVisibility(View.VISIBLE);
            }

            if(purchaseIcon != null){
                purchaseIcon.startAnimation(purchaseAnimation);
                purchaseIcon.setOnClickListener(new ShowDialogClickListener(this));
            }

        }else{

            if(topBarDivider != null){
                topBarDivider.setVisibility(View.GONE);
            }

            if(purchaseIcon != null){
                purchaseIcon.setVisibility(View.GONE);
            }

        }

        // Each resume posts one more LocationAlertRunnable, one second later.
        handler.postDelayed(new LocationAlertRunnable(this), 1000);


    }
}
