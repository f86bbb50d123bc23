/*
 * Runnable posted on PetForecastFragment's weather image view; when run, it starts that fragment's
 * looping weather animation.
 */
package com.solvonex.widgets.digipet.activity;

class WeatherAnimationStarter implements Runnable {

    WeatherAnimationStarter(PetForecastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.weatherAnimation.start();
    }

    final PetForecastFragment fragment;

}
