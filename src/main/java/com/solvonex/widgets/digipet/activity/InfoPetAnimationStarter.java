/*
 * Runnable posted on PetInfoFragment's pet image view; when run, it starts that fragment's looping
 * pet animation.
 */
package com.solvonex.widgets.digipet.activity;

class InfoPetAnimationStarter implements Runnable {
    InfoPetAnimationStarter(PetInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.petAnimation.start();
    }

    final PetInfoFragment fragment;


}
