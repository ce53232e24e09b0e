package com.zalvobex.jolimark_invoice.activity.print.scan.adapter;

import android.support.v4.b.l;
import android.support.v4.b.q;
import android.support.v4.b.u;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TabPagerAdapter extends u {

    /**
     * Four fixed tab titles. They are not read anywhere in this class.
     */
    protected static final String[] titles = {"文件","身份证","户口簿","护照"};
    private ArrayList<l> fragments;

    public TabPagerAdapter(q fragmentManager, ArrayList<l> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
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
        // Replaces the list entry with the instance the superclass returns, so the list holds the
        // attached fragments.
        l frament = (l) super.a(container, position);
        fragments.set(position, frament);
        return frament;
    }
}
