/*
 * Bitmap helpers that decode images from files at reduced size, rotate, scale and crop them, and
 * convert between bitmaps and raw RGBA or JPEG bytes. They also place pages on a fixed 5952x8418
 * white canvas that is written out as JPEG. loadSampledBitmap sends the image bounds through
 * computeSampleSize and then calculateSampleSize before the real decode. composeAndSave and
 * saveCentered reuse rotateAndScale and hand their canvas to FileUtils, so their paths are
 * relative to FileUtils.rootDir. Several methods recycle a bitmap they were given, so a caller
 * must not reuse that object afterwards.
 */
package com.zalvobex.jolimark_invoice.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 用来处理BitMap的一个工具类
 */
public class BitmapUtils {

	
	/**
	 * Rounds the raw factor from computeSampleSize: values up to 8 go up to the next power of two,
	 * and larger ones go up to a multiple of 8. For example, 5 becomes 8, 3 becomes 4 and 13
	 * becomes 16.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options,
	            int minSideLength, int maxNumOfPixels) {
	        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);

	        int roundedSize;
	        if (initialSize <= 8) {
	            roundedSize = 1;
	            while (roundedSize < initialSize) {
	                roundedSize <<= 1;
	            }
	        } else {
	            roundedSize = (initialSize + 7) / 8 * 8;
	        }

	        return roundedSize;
	    }

	    public static Bitmap rotate(Bitmap bitmap, float degrees) {
	        return rotateAndScale(bitmap, degrees, true);
	    }

	    /**
	     * Rotates about the centre and returns a new bitmap sized to the rotated bounds; a null
	     * input gives null. When maintainSize is set and the angle is not a multiple of 180, both
	     * axes are also scaled by width/height, so 400x300 at 90 degrees uses r of about 1.33.
	     */
	    public static Bitmap rotateAndScale(Bitmap bitmap, float degrees,
	            boolean maintainSize) {
	        if (bitmap == null) {
	            return null;
	        }

	        int w = bitmap.getWidth();
	        int h = bitmap.getHeight();
	        Matrix m = new Matrix();
	        m.setRotate(degrees, w / 2, h / 2);
	        if (maintainSize && (degrees % 180 != 0)) {
	            float r = (float) w / h;
	            m.postScale(r, r, w / 2, h / 2);
	        }
	        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
	    }

	    /**
	     * Scales uniformly about the centre. When the bitmap is taller than the target, the larger
	     * factor is used so the result covers the target: 1000x2000 into 500x500 uses 0.5 and
	     * gives 500x1000. Otherwise the smaller factor fits it inside: 200x100 into 500x500 uses
	     * 2.5 and gives 500x250.
	     */
	    public static Bitmap scaleToFit(Bitmap bitmap, int targetWidth,
	            int targetHeight) {

	        int width = bitmap.getWidth();
	        int height = bitmap.getHeight();
	        float scaleW = targetWidth * 1f / width;
	        float scaleH = targetHeight * 1f / height;
	        float scale = 1f;

	        if (height > targetHeight) {
	            scale = Math.max(scaleW, scaleH);
	        } else {
	            scale = Math.min(scaleW, scaleH);
	        }

	        Matrix matrix = new Matrix();
	        matrix.setScale(scale, scale, width / 2, height / 2);
	        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
	                true);
	        return bitmap;
	    }
	    
    /**
     * 该方法用来加载一个原图
     */
	    public static Bitmap loadBitmap(String bitmapPath) {
	        return BitmapFactory.decodeFile(bitmapPath);
	    }

    /**
     * 该方法用来加载一个适合在视图中展示的Bitmap
     */
	    public static Bitmap loadSampledBitmap(String bitmapPath, int scaleWidth,
	            int scaleHeight) {

	        // First decode with inJustDecodeBounds=true to check dimensions
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        // The bounds-only pass fills outWidth and outHeight without allocating pixels. The cap
	        // is then scaleWidth*scaleHeight pixels with no side limit, so a 4000x3000 file at
	        // 800x600 gives sqrt(25)=5, which is rounded to 8 and decodes about 500x375.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(bitmapPath, options);

	        // Calculate inSampleSize
	        int sampleSize = calculateSampleSize(options, -1,
	                scaleWidth * scaleHeight);
	        AppUtils.log("sampleSize= "+sampleSize);

	        // Decode bitmap with inSampleSize set
	        options.inJustDecodeBounds = false;
	        options.inSampleSize = sampleSize;
	        return BitmapFactory.decodeFile(bitmapPath, options);
	    }

    /**
     * 	从RGBA字节数据创建Bitmap
     */
	    public static Bitmap createBitmapFromRgba(byte[] rgba, int width, int height) {
	        // The array must hold at least width*height*4 bytes in ARGB_8888 pixel memory order.
	        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        ByteBuffer buf = ByteBuffer.wrap(rgba);
	        bitmap.copyPixelsFromBuffer(buf);
	        return bitmap;
	    }
    /**
     * 把两张图片上下合成到一张画布上并保存
     */
	    public static boolean composeAndSave(Bitmap second, String filePath){
	        int outputWidth = 5952;
	        int outputHeight = 8418;
	        int targetx ;
	        int targety ;
	         

	        final Bitmap target = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_4444);
	        Canvas canvas=new Canvas(target);
	        canvas.drawColor(Color.WHITE);
	        if(second.getWidth()<second.getHeight()){
	            second=rotateAndScale(second, 90, false);
	        }
	        // Both images use the offsets computed from the second one, placed 1000 pixels apart.
	        // A second image of 5000x3000 gives targetx 476 and targety (8418-6000-1000)/2 = 709,
	        // so it is drawn at y 4709 and the first at y 709.
	        targetx=(outputWidth-second.getWidth())/2;
	        targety=(outputHeight-second.getHeight()*2-1000)/2;
	        AppUtils.log("second: "+ second.getWidth()+" - "+second.getHeight());
	        canvas.drawBitmap(second, targetx, targety+second.getHeight()+1000, null);
	        second.recycle();

	        // draw first
	        String filename=filePath.substring(filePath.lastIndexOf(File.separator) + 1, filePath.length());
	        // The name is read as one prefix letter, a page number and an extension: "s3.jpg"
	        // gives currentPage 3 and firstPath "s2.jpg" in the same directory. If that file
	        // cannot be loaded, nothing is saved.
	        int currentPage = AppUtils.toInt(filename.substring(1, filename.lastIndexOf(".")));
	        String firstPath =filePath.substring(0, filePath.lastIndexOf(File.separator) + 1);
	        firstPath = firstPath + "s" + (currentPage-1) + ".jpg";
	        AppUtils.log("firstPath= "+firstPath);
	        Bitmap first=FileUtils.loadBitmapFromRoot(firstPath);
	        if(first==null){
	            target.recycle();
	            return false;
	        }
	        if(first.getWidth()<first.getHeight()){
	            first=rotateAndScale(first, 90, false);
	        }
	        AppUtils.log("first: "+ first.getWidth()+" - "+first.getHeight());

	        canvas.drawBitmap(first, targetx, targety, null);
	        first.recycle();
	        // saveBitmapWithQuality only logs its failures, so the previous page file is deleted
	        // after the save call either way.
	        FileUtils.saveBitmapWithQuality(target, filePath, 90);
	        FileUtils.deleteRootFile(firstPath);
	        target.recycle();
	        AppUtils.log("合成成功");
	        return true;
	    }
    /**从BitMap中获得一个byte[] RGBA */
	    public static byte[] getPixelBytes(Bitmap bitmap) {
	        // Sizes the array for 4 bytes per pixel, which matches ARGB_8888. flip moves the
	        // position back to 0 after copyPixelsToBuffer advanced it, so get reads from the first
	        // pixel.
	        byte[] data = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];

	        ByteBuffer buf = ByteBuffer.allocate(data.length);
	        bitmap.copyPixelsToBuffer(buf);
	        ((Buffer) buf).flip();
	        buf.get(data, 0, data.length);

	        return data;
	    }

	   /**压缩Bitmap到指定的大小*/
	    public static byte[] compressToSize(Bitmap bitmap, long kbytes) {
	        // Tries quality 100, then 90, 80 and so on down to 0 until the output is no more than
	        // kbytes. Sizes use integer division by 1024, so 2047 bytes counts as 1. If quality 0
	        // is still too large, that last output is returned.
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	        int quality = 90;
	        while (baos.toByteArray().length / 1024 > kbytes && quality >= 0) {
	            baos.reset();
	            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
	            quality -= 10;
	        }

	        return baos.toByteArray();
	    }
    
    	/**把宽*高做为参数,得到一个符合高宽的最小的inSampleSize的值*/
	    private static int computeSampleSize(BitmapFactory.Options options,
	            int minSideLength, int maxNumOfPixels) {
	        // lowerBound is the smallest factor that keeps w*h within maxNumOfPixels, and
	        // upperBound is the largest that keeps both sides at least minSideLength. A value of
	        // -1 switches off either limit, with 128 as the default upper bound. With both limits
	        // off the result is 1; otherwise the active limit decides, and lowerBound wins when
	        // the two do not overlap.
	        double w = options.outWidth;
	        double h = options.outHeight;
	        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h
	                / maxNumOfPixels));
	        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
	                .floor(w / minSideLength), Math.floor(h / minSideLength));

	        if (upperBound < lowerBound) {
	            // return the larger one when there is no overlapping zone.
	            return lowerBound;
	        }

	        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
	            return 1;
	        } else if (minSideLength == -1) {
	            return lowerBound;
	        } else {
	            return upperBound;
	        }
	    }

	    /**
	     * 从中间裁剪, 取得的Bitmap为3：4
	     */
	    public static Bitmap cropCenter(Bitmap bitmap) {
	        if (null == bitmap)
	            return null;
	        AppUtils.log("start: " + bitmap.getWidth() + " - " + bitmap.getHeight());
	        // The crop height is 4/5 of the bitmap height and the width is 3/4 of that, each
	        // floored to a multiple of 8, so height 1000 gives 800x600. The crop starts at
	        // height/16, which is 62 here and keeps the crop inside the bitmap.
	        int cropWidth = Alignment.floorToMultipleOf8(Alignment.floorToMultipleOf8(bitmap.getHeight() * 4 / 5)
	                * 3 / 4);
	        int x = (bitmap.getWidth() - cropWidth) / 2;
	        int width = cropWidth;
	        // A bitmap narrower than cropWidth gets a fixed 30-pixel margin cut from each side
	        // instead, so width 500 gives x 30 and width 440, and the 3:4 shape is not kept.
	        if (x < 0) {
	            x = 30;
	            width = bitmap.getWidth() - 60;
	        }
	        Bitmap cropped = Bitmap.createBitmap(bitmap, x, bitmap.getHeight()
	                / 16, width, bitmap.getHeight() * 4 / 5, null,
	                false);
	        AppUtils.log("end: " + cropped.getWidth() + " - " + cropped.getHeight() + " - "
	                + x);
	        return cropped;
	    }
	    
	    /**
	     * Subsamples by the largest whole factor that keeps both sides at least the thumbnail
	     * size: 4000x3000 into 200x200 gives min(20, 15) = 15, and a factor of 0 becomes 1. It
	     * then crops to exactly the thumbnail size and recycles the intermediate bitmap.
	     */
	    public static Bitmap loadThumbnail(String path, int thumbnailWidth, int thumbnailHeight){
	        // Get the dimensions of the bitmap
	        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	        bmOptions.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(path, bmOptions);
	        int photoWidth = bmOptions.outWidth;
	        int photoHeight = bmOptions.outHeight;

	        // Determine how much to scale down the image
	        int scaleFactor = Math.min(photoWidth / thumbnailWidth, photoHeight / thumbnailHeight);

	        // Decode the image file into a Bitmap sized to fill the view
	        bmOptions.inJustDecodeBounds = false;
	        bmOptions.inSampleSize = scaleFactor > 0 ? scaleFactor : 1;

	        Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);
	        bitmap = ThumbnailUtils.extractThumbnail(bitmap, thumbnailWidth, thumbnailHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	        return bitmap;
	    }
	    
	    /**
	     * Unlike composeAndSave, this turns landscape images to portrait, centres the result on
	     * the white canvas and saves it at quality 90. It returns true for any non-null bitmap,
	     * because save errors are only logged.
	     */
	    public static boolean saveCentered(Bitmap bitmap, String path){
	        if(bitmap == null) return false;
	        // make all pictures portraits
	        final Bitmap target = Bitmap.createBitmap(5952, 8418, Bitmap.Config.ARGB_4444);
	        Canvas canvas = new Canvas(target);
	        canvas.drawColor(Color.WHITE);
	        if(bitmap.getWidth() > bitmap.getHeight()){
	            bitmap = BitmapUtils.rotateAndScale(bitmap, 90, false);
	        }
	        int targetx = (5952 - bitmap.getWidth()) / 2;
	        int targety = (8418 - bitmap.getHeight()) / 2;
	        canvas.drawBitmap(bitmap, targetx, targety, null);
	        bitmap.recycle();
	        FileUtils.saveBitmapWithQuality(target, path, 90);
	        target.recycle();
	        return true;
	    }
	    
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

    /**
     * Recycles origin whenever a new bitmap comes back, which is why compressToSquare passes its
     * own decoded copy rather than the caller's bitmap.
     */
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
