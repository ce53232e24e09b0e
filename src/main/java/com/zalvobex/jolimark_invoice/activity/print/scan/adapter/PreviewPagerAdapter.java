package com.zalvobex.jolimark_invoice.activity.print.scan.adapter;

import android.support.v4.b.l;
import android.support.v4.b.q;
import android.support.v4.b.w;
import android.view.ViewGroup;

import com.zalvobex.jolimark_invoice.activity.print.scan.crop.PreviewFragment;

import java.util.ArrayList;

/**
 * Pages over the PreviewFragment list shared with the activity. Removing an entry from that list
 * and refreshing drops that page.
 */
public class PreviewPagerAdapter extends w {
    private ArrayList<PreviewFragment> fragments;
    private q fragmentManager;

    public PreviewPagerAdapter(q fragmentManager, ArrayList<PreviewFragment> fragments) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    // -2: no fixed position, so every page is rebuilt on refresh
    @Override
    public int a(Object object) {
        return -2;
    }


    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public l a(int position) {
        return fragments.get(position);
    }

    @Override
    public Object a(ViewGroup container, int position) {
        // The list entry is replaced with the instance the superclass returns, so refreshPage
        // reaches the fragment actually attached.
        PreviewFragment frament = (PreviewFragment) super.a(container, position);
        fragments.set(position, frament);
        return frament;
    }

    /**
     * position must be within the list.
     */
    public void refreshPage(int position){
        fragments.get(position).reloadImage();
    }
}
