package com.google.android.gms.ads;

/**
 * Stand-in for the ad request builder; a() builds the request, here the builder itself.
 */
public class d_2 {

    public d_2 a() {
        return this;
    }
}
