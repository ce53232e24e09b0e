/*
 * Shows a clickable TextView that can swap its text for a picture. showImage loads a file under
 * FileUtils.getRootDir() through Glide as a square, centre-cropped bitmap and, once it arrives,
 * clears the text and sets the bitmap as the background.
 */
package com.zalvobex.jolimark_invoice.view.slideview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.zalvobex.jolimark_invoice.util.FileUtils;

import java.io.File;

/**
 * Clickable label that turns into the thumbnail of the last captured file.
 */
public class TextImageView extends TextView {

    public TextImageView(Context context) {
        this(context, null);
    }

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Loads rootDir + folder + name scaled to this view, replacing the label.
     */
    public void showImage(String folder, String name) {
        // The path is built by plain concatenation, so any separators must already be part of the
        // root, folder and name strings.
        File file = new File(FileUtils.getRootDir() + folder + name);
        int size = Math.max(getWidth(), getHeight());
        // Before layout, width and height are 0, so a 64dp square is requested instead, for
        // example 128 px at density 2.0.
        if (size <= 0) {
            size = (int) (64 * getResources().getDisplayMetrics().density);
        }
        Glide.with(getContext())
                .load(file)
                .asBitmap()
                .centerCrop()
                .signature(new StringSignature(file.getPath() + file.lastModified()))
                .into(new SimpleTarget<Bitmap>(size, size) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        // Called only when the load succeeds. If it fails, the label text stays as
                        // it was.
                        setText("");
                        setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                    }
                });
    }
}
