/*
 * Runnable posted on PetInfoFragment's weather image view; when run, it starts that fragment's
 * looping weather animation.
 */
package com.solvonex.widgets.digipet.activity;

class InfoWeatherAnimationStarter implements Runnable {

    InfoWeatherAnimationStarter(PetInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        fragment.weatherAnimation.start();

    }

    final PetInfoFragment fragment;

}
