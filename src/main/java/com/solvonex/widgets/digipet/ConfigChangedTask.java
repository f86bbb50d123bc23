/*
 * Runnable that, when run, sets configChanged on the PetWidgetApp instance given at construction
 * and does nothing else.
 */
package com.solvonex.widgets.digipet;

/** 
 * Marks the app's configuration as changed.
 */
class ConfigChangedTask implements Runnable {

    final PetWidgetApp owner;

    ConfigChangedTask(PetWidgetApp owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.configChanged = true;
    }
}
