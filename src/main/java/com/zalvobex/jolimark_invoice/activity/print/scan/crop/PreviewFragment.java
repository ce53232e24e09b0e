/*
 * Displays a captured image from local storage and can redraw it on demand. onAttach keeps the
 * host activity, and onCreateView inflates the layout and calls loadImage, which builds the path
 * from the arguments and loads it with Glide. reloadImage reuses that path and image view, so it
 * only works after onCreateView.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.crop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.util.FileUtils;

public class PreviewFragment extends Fragment {

    private String cameraName;
    private String imagePath;
    private ImageView previewImage;
    private Context context;
    private View rootView;

    private void loadImage() {
        previewImage = rootView.findViewById(R.id.sourceImageView);

        String fileName = getArguments().getString("mCameraFileName");

        cameraName = getArguments().getString("mCameraName");
        // The root directory, file name and camera name are joined with no separator added, so any
        // separator must already be in the argument strings.
        imagePath = FileUtils.getRootDir() + fileName + cameraName;
        // 以当前时间作签名，避免使用缓存中的旧图
        Glide.with(context).load(imagePath).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(previewImage);
    }

    public void reloadImage(){
        // A fresh time signature makes Glide treat each call as a new image, so a file rewritten
        // under the same path is shown anew.
        Glide.with(context).load(imagePath).signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(previewImage);
    }


    public String getCameraName() {
        return cameraName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_preview, null);
        loadImage();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
