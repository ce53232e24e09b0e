/*
 * Serves tab fragments from a list; the page count comes from that list, not from the four titles.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

    protected static final String[] titles = {"文件","身份证","户口簿","护照"};
    private ArrayList<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class reuses a fragment already attached to the manager when one exists, so
        // storing it back keeps the list on the live fragment rather than on the one the caller
        // supplied.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }
}
