/*
 * Lets the user mark a four-corner region on a downscaled preview of a captured image, then
 * straightens that region out of the full-resolution file in the background. When the view is
 * created, the image is loaded after layout and scaled to fit the frame. It is then handed to a
 * native Rectify context, whose detected corners seed the PolygonView; each rotation reruns
 * detection on a rotated copy of the preview. On confirm, the polygon's preview coordinates are
 * multiplied by scale, and the full file is reloaded, rotated by the same angle and warped to a
 * size chosen by captureType. The result is saved under cameraFileName + "s" + cameraName. The
 * host activity must implement TaskCallback and receives onProgress(1) after a successful save.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.crop;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brd.rectify.Rectify;
import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.print.scan.AlertDialogFragment;
import com.zalvobex.jolimark_invoice.activity.print.scan.ProgressDialogFragment;
import android.graphics.PointF;
import com.zalvobex.jolimark_invoice.util.Alignment;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.BitmapUtils;
import com.zalvobex.jolimark_invoice.util.FileUtils;
import com.zalvobex.jolimark_invoice.util.TaskCallback;
import com.zalvobex.jolimark_invoice.view.PolygonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CropFragment extends Fragment implements View.OnClickListener {
    private String cameraName = "";
    private String cameraFileName = "";

    private ImageView sourceImageView;
    private PolygonView polygonView;
    private FrameLayout sourceFrame;

    private TaskCallback scanListener;
    private ProgressDialogFragment loadingDialog;

    private Bitmap displayBitmap;
    private View rootView;
    /**
     * Native handle used for corner detection on the preview. It is created in loadSourceImage,
     * reused by every rotation and released in onDestroyView; cropping uses its own short-lived
     * context instead.
     */
    private long rectifyContext = 0;
    private Bitmap rotatedBitmap;
    /**
     * Ratio of source width to preview width, used to map polygon points back to the
     * full-resolution file. For example, a file 4000 pixels wide shown 1000 wide gives 4.0.
     */
    private float scale;
    /**
     * Cumulative turn in degrees, stepped by 90 and reset to 0 at each full turn, so it stays
     * between -270 and 270.
     */
    private float rotation = 0f;
    /**
     * Read from the fragment arguments; it picks the output size in cropBitmap and the save route
     * in CropTask.
     */
    private int captureType = 0;
    /**
     * Corners last reported by Rectify for the shown bitmap, in that bitmap's pixel coordinates;
     * index i of both arrays forms one point.
     */
    private int xCoords[] = {0, 0, 0, 0};
    private int yCoords[] = {0, 0, 0, 0};

    /**
     * Feeds the bitmap's pixels into the shared context with an output size of 0 x 0, reads back
     * the detected corners and places them on the polygon, sized to this same bitmap. The
     * putImgData status is returned, but no caller uses it.
     */
    private int rectifyBitmap(Bitmap bitmap) {
        AppUtils.log("mBitmap: " + bitmap.getWidth() + " - " + bitmap.getHeight());

        int oriWidth = bitmap.getWidth();
        int oriHeight = bitmap.getHeight();
        byte[] pixels = BitmapUtils.getPixelBytes(bitmap);
        int ret = Rectify.putImgData(rectifyContext, pixels, oriWidth, oriHeight, 0, 0);

        AppUtils.logDebug("putImgData ret: " + ret);
        detectCorners();
        showPolygon(bitmap);

        return ret;
    }

    /**
     * Handles the capture types not saved as plain JPEG: type 4 is composed and saved, types 2 and
     * 3 are saved centred, and any other type, or an OutOfMemoryError, yields false.
     */
    private boolean saveByType(int type, Bitmap bitmap, String fileName) {
        try {
            if (type == 4) {
                return BitmapUtils.composeAndSave(bitmap, fileName);
            } else if (type == 2) {
                return BitmapUtils.saveCentered(bitmap, fileName);
            } else if (type == 3) {
                return BitmapUtils.saveCentered(bitmap, fileName);
            }
        } catch (OutOfMemoryError e) {
            AppUtils.log("OOM");
        }
        return false;
    }

    private void initViews() {
        sourceImageView = rootView.findViewById(R.id.sourceImageView);
        polygonView = rootView.findViewById(R.id.polygonView);
        sourceFrame = rootView.findViewById(R.id.sourceFrame);

        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_left).setOnClickListener(this);
        rootView.findViewById(R.id.iv_right).setOnClickListener(this);
        rootView.findViewById(R.id.iv_pixel).setOnClickListener(this);
        rootView.findViewById(R.id.iv_confirm).setOnClickListener(this);
    }

    /**
     * Polygon coordinates are in the pixel space of the given bitmap, so this must receive the
     * same bitmap that was passed to Rectify.
     */
    private void showPolygon(Bitmap bitmap) {
        for (int i = 0; i < xCoords.length; i++) {
            AppUtils.logDebug("input: " + xCoords[i] + " <> " + yCoords[i]);
        }
        Map<Integer, PointF> pointMap = buildPointMap();
        polygonView.setVisibility(View.VISIBLE);
        polygonView.setImageSize(bitmap.getWidth(), bitmap.getHeight());
        polygonView.setPoints(pointMap, bitmap.getWidth(), bitmap.getHeight());
    }

    private void loadSourceImage() {
        rectifyContext = Rectify.createContext();
        // Posting to sourceFrame defers the work until after layout, when the frame's width and
        // height are known; the preview must fit the frame minus a padding of 10 on each side.
        sourceFrame.post(new Runnable() {
            @Override
            public void run() {
                String path = FileUtils.rootDir + cameraFileName + cameraName;
                Bitmap sourceBitmap = BitmapUtils.loadBitmap(path);
                AppUtils.log("sourceBitmap: " + sourceBitmap.getWidth() + " - " + sourceBitmap.getHeight());
                int padding = AppUtils.toPixels(getResources(), 10);
                int predictWidth = sourceFrame.getWidth() - padding * 2;
                int predictHeight = sourceFrame.getHeight() - padding * 2;
                // Only a file larger than the available area in either dimension is resampled and
                // scaled down; a smaller one is shown as is, which gives scale 1.
                if (sourceBitmap.getWidth() > predictWidth || sourceBitmap.getHeight() > predictHeight) {
                    displayBitmap = BitmapUtils.loadSampledBitmap(path, predictWidth, predictHeight);
                    displayBitmap = BitmapUtils.scaleToFit(displayBitmap, predictWidth, predictHeight);
                    AppUtils.log("showBitmap: " + displayBitmap.getWidth() + " - " + displayBitmap.getHeight());
                } else {
                    displayBitmap = sourceBitmap;
                }
                if (displayBitmap != null) {
                    scale = (float) sourceBitmap.getWidth() / displayBitmap.getWidth();
                    sourceImageView.setImageBitmap(displayBitmap);
                    AppUtils.log("scale= " + scale + "   showBitmap: " + displayBitmap.getWidth() + " - " + displayBitmap.getHeight());
                    rectifyBitmap(displayBitmap);
                }
                // the source is still shown when it was small enough to be used directly
                if (sourceBitmap != displayBitmap) {
                    sourceBitmap.recycle();
                }
            }
        });
    }

    /**
     * New zeroed arrays are allocated before each query, so values from the previous detection are
     * not passed into the new call.
     */
    private void detectCorners() {
        xCoords = new int[]{0, 0, 0, 0};
        yCoords = new int[]{0, 0, 0, 0};
        Rectify.getIntersection(rectifyContext, xCoords, yCoords);
    }

    /**
     * cropBitmap reads keys 1 and 2 swapped back, so Rectify gets the corners back in the order it
     * produced them.
     */
    private Map<Integer, PointF> buildPointMap() {
        List<PointF> corners = new ArrayList<>();
        corners.add(new PointF(xCoords[0], yCoords[0]));
        corners.add(new PointF(xCoords[1], yCoords[1]));
        corners.add(new PointF(xCoords[2], yCoords[2]));
        corners.add(new PointF(xCoords[3], yCoords[3]));

        // the polygon view takes the detected corners in the order 0, 2, 1, 3
        Map<Integer, PointF> pointMap = new HashMap<>();
        pointMap.put(0, corners.get(0));
        pointMap.put(1, corners.get(2));
        pointMap.put(2, corners.get(1));
        pointMap.put(3, corners.get(3));

        return pointMap;
    }

    private void showCropError() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment(R.string.confirm, getString(R.string.cantCrop), "提示", true);
        alertDialogFragment.show(getActivity().getFragmentManager(), AlertDialogFragment.class.toString());
    }

    /**
     * Runs on CropTask's background thread. Types 1 to 4 use fixed output sizes. Any other type
     * uses the polygon view's maximum size (index 0 as height, index 1 as width), multiplied by
     * scale and passed through Alignment.floorToMultipleOf8.
     */
    public Bitmap cropBitmap(Map<Integer, PointF> points) {
        Bitmap cropped = null;
        int newWidth = 2426;
        int newHeight = 1530;
        switch (captureType) {
            case 2:
                newWidth = 5952;
                newHeight = 4053;
                break;
            case 3:
                newWidth = 4988;
                newHeight = 3543;
                break;
            case 4:
            case 1:
                newWidth = 2426;
                newHeight = 1530;
                break;
            default:
                int[] origin = polygonView.getMaxSize();
                int height = origin[0];
                int width = origin[1];
                newHeight = (int) (height * scale);
                newHeight = Alignment.floorToMultipleOf8(newHeight);
                newWidth = (int) (width * scale);
                newWidth = Alignment.floorToMultipleOf8(newWidth);
        }

        // Width and height are swapped when the image is upright or upside down, and always for
        // type 0. For example, type 2 at rotation 0 gives 4053 x 5952, while at 90 it stays 5952 x
        // 4053. For type 0 the swap makes the width come from index 0 of getMaxSize.
        boolean switchNewSize = (rotation % 180 == 0 || captureType == 0);
        if (switchNewSize) {
            int temp = newWidth;
            newWidth = newHeight;
            newHeight = temp;
        }

        // Keys 2 and 1 are read back into positions 1 and 2, undoing the reorder in buildPointMap,
        // and each coordinate is multiplied by scale to address the full-resolution file.
        int x0 = (int) (points.get(0).x * scale);
        int x1 = (int) (points.get(2).x * scale);
        int x2 = (int) (points.get(1).x * scale);
        int x3 = (int) (points.get(3).x * scale);

        int y0 = (int) (points.get(0).y * scale);
        int y1 = (int) (points.get(2).y * scale);
        int y2 = (int) (points.get(1).y * scale);
        int y3 = (int) (points.get(3).y * scale);
        int[] x = {x0, x1, x2, x3};
        int[] y = {y0, y1, y2, y3};

        // The full file is reloaded and turned by the same cumulative angle as the preview, so the
        // scaled points land on the same content.
        Bitmap destBitmap = BitmapUtils.loadBitmap(FileUtils.rootDir + cameraFileName + cameraName);
        if (rotation != 0f) {
            destBitmap = BitmapUtils.rotateAndScale(destBitmap, rotation, false);
        }
        // A separate context keeps the preview's detection context untouched; it is destroyed once
        // the warped RGBA data, 4 bytes per pixel, has been read out.
        long context = Rectify.createContext();
        Rectify.putImgData(context, BitmapUtils.getPixelBytes(destBitmap), destBitmap.getWidth(), destBitmap.getHeight(), newWidth, newHeight);
        Rectify.setIntersection(context, x, y);
        Rectify.wrap(context);
        byte[] outData = new byte[newWidth * newHeight * 4];
        Rectify.getImgData(context, outData, newWidth, newHeight);
        Rectify.destoryContext(context);
        cropped = BitmapUtils.createBitmapFromRgba(outData, newWidth, newHeight);

        // Only type 0 gets a bestBackdrop pass over the warped result, and a new bitmap is built
        // from that pass's output.
        if (captureType == 0) {
            byte[] result = new byte[newWidth * newHeight * 4];
            Rectify.bestBackdrop(BitmapUtils.getPixelBytes(cropped), newWidth, newHeight, result, 0, 1.5, 1);
            cropped = BitmapUtils.createBitmapFromRgba(result, newWidth, newHeight);
        }

        return cropped;
    }

    /**
     * Dismisses whichever dialog showLoading last stored, so showLoading must have run first;
     * state loss is allowed so the call does not fail after the fragment state has been saved.
     */
    protected void dismissLoading() {
        loadingDialog.dismissAllowingStateLoss();
    }

    protected void showLoading(String title) {
        loadingDialog = new ProgressDialogFragment(title);
        loadingDialog.setCancelable(false);
        FragmentManager fm = getFragmentManager();
        loadingDialog.show(fm, ProgressDialogFragment.class.toString());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host receives onFinished on back and onProgress(1) after a successful crop, so
        // attaching to any other activity throws.
        if (activity instanceof TaskCallback) scanListener = (TaskCallback) activity;
        else throw new ClassCastException("Activity must implement TaskCallback");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                scanListener.onFinished();
                break;
            case R.id.iv_pixel:
                polygonView.resetPoints();
                break;
            // Each rotation turns the unrotated preview by the total angle rather than turning the
            // last shown bitmap. Detection then reruns on the result, which replaces any corners
            // the user has moved.
            case R.id.iv_left:
                rotation = rotation - 90f;
                if (rotation % 360f == 0f) rotation = 0f;
                rotatedBitmap = BitmapUtils.rotate(displayBitmap, rotation);
                sourceImageView.setImageBitmap(rotatedBitmap);
                rectifyBitmap(rotatedBitmap);
                break;
            case R.id.iv_right:
                rotation = rotation + 90f;
                if (rotation % 360f == 0f) rotation = 0f;
                rotatedBitmap = BitmapUtils.rotate(displayBitmap, rotation);
                sourceImageView.setImageBitmap(rotatedBitmap);
                rectifyBitmap(rotatedBitmap);
                break;
            case R.id.iv_confirm:
                Map<Integer, PointF> points = polygonView.getPoints();
                boolean actuallyCrop = polygonView.isValidShape(points);
                if (actuallyCrop) {
                    // The points are taken now on the UI thread and handed to the task together
                    // with the current captureType.
                    new CropTask(points, captureType).execute();
                } else {
                    showCropError();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry both name parts and captureType; the source path joins the name
        // parts after FileUtils.rootDir.
        cameraName = getArguments().getString("mCameraName");
        cameraFileName = getArguments().getString("mCameraFileName");
        captureType = getArguments().getInt("captureType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scan, null);
        initViews();
        loadSourceImage();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the detection context; loadSourceImage creates a new one if the view is created
        // again.
        Rectify.destoryContext(rectifyContext);
    }

    /**
     * Shows a non-cancelable progress dialog, then crops and saves off the UI thread. Afterwards
     * it either reports success to the host or shows a toast; an OutOfMemoryError while cropping
     * counts as failure.
     */
    private class CropTask extends AsyncTask<Void, Void, Boolean> {

        private Map<Integer, PointF> points;
        private int type;

        public CropTask(Map<Integer, PointF> points, int type) {
            this.points = points;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(getString(R.string.scanning));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Bitmap cropped;
            try {
                cropped = cropBitmap(points);
            } catch (OutOfMemoryError e) {
                AppUtils.log("OOM");
                return false;
            }
            // Types 0 and 1 are saved as JPEG and their bitmap is recycled here; other types go
            // through saveByType.
            if (type == 0 || type == 1) {
                boolean success = FileUtils.saveJpeg(cropped, cameraFileName + "s" + cameraName);
                cropped.recycle();
                return success;
            }

            return saveByType(type, cropped, cameraFileName + "s" + cameraName);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                scanListener.onProgress(1);
            } else {
                AppUtils.showToast(getActivity(), "内存不足，图片处理失败");
            }
            dismissLoading();
        }
    }
}
