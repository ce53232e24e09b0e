/*
 * Supplies the passport page as a fragment built from the passport layout. onCreateView inflates
 * it and runs view, data and listener setup in that order. The host activity is stored as the
 * context only in onActivityCreated, which runs after onCreateView, so that setup cannot use it.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.crop;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvobex.jolimark_invoice.R;

public class PassportFragment extends Fragment {

    private Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false since the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_passport, container, false);
        initViews();
        initData();
        initListeners();
        return rootView;
    }

    private void initListeners() {

    }

    private void initData() {

    }

    private void initViews() {

    }

    @Override
    public void setUserVisibleHint(boolean value) {
        super.setUserVisibleHint(value);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
