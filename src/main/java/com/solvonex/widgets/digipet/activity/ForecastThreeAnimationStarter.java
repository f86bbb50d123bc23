/*
 * Runnable that starts the fragment's third forecast animation when the image view it was posted
 * to runs it.
 */
package com.solvonex.widgets.digipet.activity;

class ForecastThreeAnimationStarter implements Runnable {

    ForecastThreeAnimationStarter(PetForecastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.forecastAnimation3.start();
    }

    final PetForecastFragment fragment;

}
