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

    /** Destroys the ad. */
    public void a() {
    }

    /** Pauses the ad. */
    public void b() {
    }

    /** Resumes the ad. */
    public void c() {
    }

    /** Loads an ad for the request. */
    public void a(d_2 request) {
    }
}
