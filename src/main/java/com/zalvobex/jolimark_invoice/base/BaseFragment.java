/*
 * Base fragment that inflates the subclass's layout without attaching it to the container, passes
 * that view to initViews and returns it; the view initViews returns is ignored, and clicks do
 * nothing unless overridden.
 */
package com.zalvobex.jolimark_invoice.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected abstract int getLayoutId();

    protected abstract View initViews(View contentView, Bundle savedInstanceState);

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(getLayoutId(), container, false);
        initViews(contentView, savedInstanceState);
        return contentView;
    }
}
