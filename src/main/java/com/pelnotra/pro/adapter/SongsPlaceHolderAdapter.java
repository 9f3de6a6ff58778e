/*
 * Feeds a view pager from two parallel arrays: the fragment at each index is that page, and the
 * string at the same index is its tab title.
 */
package com.pelnotra.pro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SongsPlaceHolderAdapter extends FragmentPagerAdapter {

    private Fragment[] arr_fragment;
    private String [] tabs;
    public SongsPlaceHolderAdapter(FragmentManager fm, String []_tabs, Fragment [] _arr_fragment) {
        super(fm);
        tabs = _tabs;
        arr_fragment = _arr_fragment;
    }

    @Override
    public Fragment getItem(int number) {
        System.out.println("tabs " + number);
        // Returns the instance held in the array, so the same fragment object is given out each
        // time its page is requested.
        return arr_fragment[number];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

    @Override
    public int getCount() {
        // The page count comes from tabs, so arr_fragment needs at least as many entries or
        // getItem throws for the last pages.
        return tabs.length;
    }
}
