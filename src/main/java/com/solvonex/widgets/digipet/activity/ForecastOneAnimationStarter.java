/*
 * Runnable that starts the fragment's first forecast animation when the image view it was posted
 * to runs it.
 */
package com.solvonex.widgets.digipet.activity;

class ForecastOneAnimationStarter implements Runnable {

    ForecastOneAnimationStarter(PetForecastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.forecastAnimation1.start();
    }

    final PetForecastFragment fragment;

}
