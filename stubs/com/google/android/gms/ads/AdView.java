package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad view: an empty view that the pet screen's layout holds; no ads are loaded.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void loadAd(AdRequest request) {
    }
}
