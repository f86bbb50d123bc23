package com.solvonex.widgets.digipet.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.n;
import android.support.v4.app.t;

public class PetPagerAdapter extends t {

    final PetMainActivity activity;

    public PetPagerAdapter(PetMainActivity activity, n fm) {
        super(fm);
        this.activity = activity;
    }

    /**
     * Pages map one to one, by index, onto the activity's fragments list.
     */
    @Override
    public Fragment a(int pos) {
        return (Fragment) this.activity.fragments.get(pos);
    }

    @Override
    public int b() {
        return this.activity.fragments.size();
    }
}
