/*
 * Serves a ViewPager the fragments added through addFragment, in insertion order, with the page
 * count equal to how many were added.
 */
package com.mivanix.tickets.adapters;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentsAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public FragmentsAdapter(androidx.fragment.app.FragmentManager fm) {
        super(fm);

    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Fragments should be added before the pager first asks for its count.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

}
