/*
 * Runnable that starts the fragment's fifth forecast animation when the image view it was posted
 * to runs it.
 */
package com.solvonex.widgets.digipet.activity;

class ForecastFiveAnimationStarter implements Runnable {

    ForecastFiveAnimationStarter(PetForecastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.forecastAnimation5.start();
    }

    final PetForecastFragment fragment;

}
