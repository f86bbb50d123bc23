/*
 * Runnable that starts the fragment's second forecast animation when the image view it was posted
 * to runs it.
 */
package com.solvonex.widgets.digipet.activity;

class ForecastTwoAnimationStarter implements Runnable {

    ForecastTwoAnimationStarter(PetForecastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.forecastAnimation2.start();
    }

    final PetForecastFragment fragment;

}
