/*
 * Runnable that starts the fragment's fourth forecast animation when the image view it was posted
 * to runs it.
 */
package com.solvonex.widgets.digipet.activity;

class ForecastFourAnimationStarter implements Runnable {

    ForecastFourAnimationStarter(PetForecastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.forecastAnimation4.start();
    }

    final PetForecastFragment fragment;

}
