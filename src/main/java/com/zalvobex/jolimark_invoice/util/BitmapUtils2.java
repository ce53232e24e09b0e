package com.zalvobex.jolimark_invoice.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtils2 {

    /**
     * 将位图归一化成宽高相等的位图
     */
    public static Bitmap compressToSquare(Bitmap targetBmp, int pixel) {
        //质量压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Round-trips through JPEG at quality 20 before scaling, so the result is lossy.
        targetBmp.compress(Bitmap.CompressFormat.JPEG, 20, baos);

        byte[] byt = baos.toByteArray();

        ByteArrayInputStream bais = new ByteArrayInputStream(byt);

        Bitmap bitmap = BitmapFactory.decodeStream(bais, null, null);
        // Forces pixel by pixel without keeping aspect ratio, e.g. 400x200 with pixel 100 becomes
        // a stretched 100x100.
        return scaleBitmap(bitmap, pixel, pixel);
    }

    private static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        Bitmap newBM = Bitmap.createScaledBitmap(origin, newWidth, newHeight, false);

        // createScaledBitmap may return the same object when the size already matches. Recycling
        // it then would break the returned bitmap.
        if (origin != newBM) {
            origin.recycle();
        }
        return newBM;
    }
}
