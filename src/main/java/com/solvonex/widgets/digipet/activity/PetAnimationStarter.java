/*
 * Runnable posted on PetForecastFragment's pet image view; when run, it starts that fragment's
 * looping pet animation.
 */
package com.solvonex.widgets.digipet.activity;

class PetAnimationStarter implements Runnable {
    PetAnimationStarter(PetForecastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.petAnimation.start();
    }

    final PetForecastFragment fragment;

}
