package com.google.android.gms.ads;

/**
 * Stand-in for the ad request and its builder; no ads are loaded.
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
