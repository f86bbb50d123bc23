/*
 * Supplies the pages of PetMainActivity's pager straight from the activity's fragments list, so
 * page order and page count follow that list.
 */
package com.solvonex.widgets.digipet.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PetPagerAdapter extends FragmentPagerAdapter {

    final PetMainActivity activity;

    public PetPagerAdapter(PetMainActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int pos) {
        // Each list entry is cast to Fragment.
        return (Fragment) this.activity.fragments.get(pos);
    }

    @Override
    public int getCount() {
        return this.activity.fragments.size();
    }
}
