/*
 * Supplies pager pages and titles straight from the two lists it was given, by index.
 */
package com.taldetor.basezkkj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of fragments with their tab titles, in the same order. A new adapter with new fragments
 * replaces the old pages (state adapter), so a reloaded page list shows its new fragments.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final List<String> titles;
    private final List<Fragment> fragments;

    /**
     * Both lists are kept as passed, not copied. titles needs at least as many entries as
     * fragments, because the page count comes from fragments alone.
     */
    public TabPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Hands out the same fragment instance each time a position is asked for.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
