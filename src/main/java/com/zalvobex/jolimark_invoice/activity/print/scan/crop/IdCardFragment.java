/*
 * Shows the identity card framing image, chosen by a type number passed in when the fragment is
 * built. newInstance stores the type in the arguments bundle, which survives fragment recreation,
 * and onCreateView reads it back to pick the image.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.crop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvobex.jolimark_invoice.R;

public class IdCardFragment extends Fragment {

    private ImageView imageView;

    /**
     * The fragment must be created here, because onCreateView reads the arguments this sets.
     */
    public static IdCardFragment newInstance(int type) {
        IdCardFragment fragment = new IdCardFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_idcard, container, false);
        imageView = rootView.findViewById(R.id.idcard_iv);
        // A missing type reads as 0. Only 2 swaps in image_box4, and any other value keeps the
        // layout's own image.
        int type = getArguments().getInt("type", 0);
        if (type == 2) {
            imageView.setImageResource(R.drawable.image_box4);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean value) {
        super.setUserVisibleHint(value);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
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
