/*
 * Serves PreviewFragment pages from a list it shares with its activity, and keeps that list
 * pointing at the fragments the pager actually shows.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zalvobex.jolimark_invoice.activity.print.scan.crop.PreviewFragment;

import java.util.ArrayList;

public class PreviewPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<PreviewFragment> fragments;
    private FragmentManager fragmentManager;

    public PreviewPagerAdapter(FragmentManager fragmentManager, ArrayList<PreviewFragment> fragments) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    // POSITION_NONE: no fixed position, so every page is rebuilt on refresh
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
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
        // After a state restore, the base class may hand back a fragment rebuilt from saved state
        // instead of the one in the list; writing it back lets refreshPage reach the page on
        // screen.
        PreviewFragment fragment = (PreviewFragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    public void refreshPage(int position){
        // position must be a page in the list; the activity passes the pager's current item.
        fragments.get(position).reloadImage();
    }
}
