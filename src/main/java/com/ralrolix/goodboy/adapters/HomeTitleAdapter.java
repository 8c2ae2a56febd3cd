/*
 * Serves fragments and titles from the two lists, which it holds by reference; the page count
 * comes from fragments alone.
 */
package com.ralrolix.goodboy.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of tab fragments; page i is titled titles.get(i), which TabLayout.setupWithViewPager
 * turns into the tab labels.
 */
public class HomeTitleAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public HomeTitleAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as fragments, or looking up a title throws
        // IndexOutOfBoundsException.
        return titles.get(position);
    }
}
