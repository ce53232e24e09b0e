/*
 * Shows the file page and lets its host switch the label between single-page and multi-page
 * wording. onCreateView inflates the layout and keeps the label view, and onActivityCreated later
 * stores the host activity as the context. showMode needs both fields filled, so it should only be
 * called once the activity has been created.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.crop;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class FileFragment extends Fragment {

    private Context context;
    private View rootView;
    private TextView fileText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_file, container, false);
        fileText = rootView.findViewById(R.id.file_tv);
        initViews();
        initData();

        return rootView;
    }

    private void initViews() {

    }

    private void initData() {

    }

    /**
     * 单页模式 mode = 0，否则为多页模式
     */
    public void showMode(int mode) {
        // Mode 0 picks the single-page text and toast. Every other value, including negatives,
        // falls into the multi-page branch.
        if (mode == 0) {
            fileText.setText(getResources().getText(R.string.card_file1));
            AppUtils.showToast(context, "单页模式");
        } else {
            fileText.setText(getResources().getText(R.string.card_file2));
            AppUtils.showToast(context, "多页模式");
        }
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
