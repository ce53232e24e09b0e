/*
 * Shows the image saved by the crop step with six filter previews as thumbnails and saturation,
 * brightness and level sliders, then writes the chosen result over the same file. After layout, a
 * display-sized copy is loaded and ProcessTask in mode 0 builds one preview per filter. Picking a
 * thumbnail makes that preview the current bitmap, whose raw pixels in rawData are the base for
 * every slider change. Filter, rotation and slider values are kept in fields, so on confirm
 * ProcessTask in mode 1 can reapply them in processImage to the unsampled file. The host must
 * implement TaskCallback and gets onProgress(2) once the file is saved.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.crop;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brd.rectify.Rectify;
import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.adapter.OnItemClickListener;
import com.zalvobex.jolimark_invoice.activity.print.scan.ProgressDialogFragment;
import com.zalvobex.jolimark_invoice.activity.print.scan.adapter.FilterAdapter;
import com.zalvobex.jolimark_invoice.device.PixelAdjustListener;
import com.zalvobex.jolimark_invoice.device.PixelAdjustPopup;
import com.zalvobex.jolimark_invoice.device.PopupBase;
import com.zalvobex.jolimark_invoice.util.BitmapUtils;
import com.zalvobex.jolimark_invoice.util.FileUtils;
import com.zalvobex.jolimark_invoice.util.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class ResultFragment extends Fragment implements View.OnClickListener, PixelAdjustListener, OnItemClickListener {

    private Context context;
    private View rootView;
    /**
     * Set by showLoading and dismissed by dismissLoading; only one dialog is tracked at a time.
     */
    ProgressDialogFragment loadingDialog;

    private ImageView imageView;
    private ImageView pixelButton;
    private RecyclerView pickRecycler;
    private PixelAdjustPopup adjustPopup;
    private FilterAdapter thumbAdapter;

    /**
     * The shown image without slider effects; slider changes build new bitmaps from its pixel
     * bytes rather than replacing it.
     */
    private Bitmap currentBitmap;
    /**
     * Filter previews in the order ProcessTask mode 0 builds them, which matches the filterType
     * cases in processImage: 0 bestBackdrop, 1 original, 2 brightened, 3 sharpened, 4 local
     * binarization, 5 gray.
     */
    private ArrayList<Bitmap> resultBitmaps = new ArrayList<>();

    private TaskCallback scanListener;
    private String cameraName = "";
    private String cameraFileName;
    /**
     * Pixel bytes of currentBitmap at 4 per pixel; for example, an 800 x 600 preview gives a
     * bitmapSize of 1,920,000.
     */
    private byte[] rawData;
    private int bitmapSize;
    private int width = 0;
    private int height = 0;
    /**
     * Cumulative angle in multiples of 90 between -270 and 270; processImage applies it to the
     * saved file.
     */
    private float rotation = 0f;
    private int filterType = 0;
    /**
     * Slider values; 0, 50 and 50 are treated as neutral, and processImage skips any slider left
     * at its neutral value.
     */
    private double saturation = 0, brightness = 50, level = 50;

    /**
     * Applies saturation, then brightness, then level, with the last two working in place on
     * adjustedData. A new bitmap is built on every call for display only.
     */
    private Bitmap applyAdjustments(double saturation, double brightness, double level) {
        byte[] adjustedData = new byte[bitmapSize];
        Rectify.saturationImage(rawData, width, height, adjustedData, saturation);
        Rectify.brightenImage(adjustedData, width, height, adjustedData, brightness);
        Rectify.levelImage(adjustedData, width, height, adjustedData, level);
        return BitmapUtils.createBitmapFromRgba(adjustedData, width, height);
    }

    /**
     * Must run whenever currentBitmap changes, since applyAdjustments reads only rawData, width
     * and height. With reset, the sliders and the popup's controls return to neutral; rotation
     * passes false so they are kept.
     */
    private void setSource(Bitmap destBitmap, boolean reset) {
        width = destBitmap.getWidth();
        height = destBitmap.getHeight();
        bitmapSize = width * height * 4;
        rawData = BitmapUtils.getPixelBytes(destBitmap);
        if (reset) {
            saturation = 0;
            brightness = 50;
            level = 50;
            adjustPopup.resetProgress();
        }
    }

    /**
     * Runs on ProcessTask's background thread against the unsampled file, so it uses local width
     * and height rather than the preview's fields. The filter is applied to the loaded pixels
     * first, then each non-neutral slider in the same saturation, brightness, level order as
     * applyAdjustments, so the saved result follows the preview.
     */
    private Bitmap processImage(String filePath) {
        boolean applyAdjusted = false;
        Bitmap destBitmap = BitmapUtils.loadBitmap(filePath);
        if (rotation != 0f) {
            destBitmap = BitmapUtils.rotateAndScale(destBitmap, rotation, false);
        }
        int width = destBitmap.getWidth();
        int height = destBitmap.getHeight();
        byte[] data = BitmapUtils.getPixelBytes(destBitmap);
        byte[] destData = new byte[width * height * 4];

        switch (filterType) {
            case 0:
                Rectify.bestBackdrop(data, width, height, destData, 0, 1.5, 4);
                applyAdjusted = true;
                break;
            case 1:
                // The original filter is a straight copy, giving the slider steps below data to
                // work on.
                System.arraycopy(data, 0, destData, 0, destData.length);
                break;
            case 2:
                Rectify.brightenImage(data, width, height, destData, 100d);
                applyAdjusted = true;
                break;
            case 3:
                Rectify.sharpenImage(data, width, height, destData);
                applyAdjusted = true;
                break;
            case 4:
                Rectify.localBinaryzation(data, width, height, destData, 0.9d);
                applyAdjusted = true;
                break;
            case 5:
                Rectify.grayImage(data, width, height, destData);
                applyAdjusted = true;
                break;
            default:
                break;
        }
        // every filter except the original one uses the processed data
        if (filterType != 1) {
            applyAdjusted = true;
        }
        if (saturation != 0) {
            Rectify.saturationImage(destData, width, height, destData, saturation);
            applyAdjusted = true;
        }
        if (brightness != 50) {
            Rectify.brightenImage(destData, width, height, destData, brightness);
            applyAdjusted = true;
        }
        if (level != 50) {
            Rectify.levelImage(destData, width, height, destData, level);
            applyAdjusted = true;
        }
        // Only when the original filter is chosen and every slider is neutral is the loaded,
        // rotated bitmap returned unchanged.
        if (applyAdjusted) {
            destBitmap = BitmapUtils.createBitmapFromRgba(destData, width, height);
        }
        return destBitmap;
    }

    /**
     * Runs from onCreateView; initFilters later relies on the imageView, pixelButton and
     * pickRecycler found here.
     */
    private void initViews() {
        imageView = rootView.findViewById(R.id.iv_show);
        pixelButton = rootView.findViewById(R.id.iv_pixel);
        pixelButton.setOnClickListener(this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_left).setOnClickListener(this);
        rootView.findViewById(R.id.iv_right).setOnClickListener(this);
        rootView.findViewById(R.id.iv_confirm).setOnClickListener(this);

        pickRecycler = rootView.findViewById(R.id.pick_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pickRecycler.setLayoutManager(layoutManager);
    }

    /**
     * Called from onActivityCreated, after onCreateView has found the views this anchors to.
     */
    private void initFilters() {
        cameraName = getArguments().getString("mCameraName");
        cameraFileName = getArguments().getString("mCameraFileName");
        adjustPopup = new PixelAdjustPopup(context, pixelButton);
        adjustPopup.setListener(this);
        // While the slider popup is open, the thumbnail strip is hidden and the button icon
        // swapped.
        adjustPopup.setStateListener(new PopupBase.PopupStateListener() {
            @Override
            public void onStateChanged(PopupWindow window, boolean isShowing) {
                if (isShowing) {
                    pixelButton.setImageResource(R.drawable.icon_tiao2);
                    pickRecycler.setVisibility(View.GONE);
                } else {
                    pixelButton.setImageResource(R.drawable.icon_tiao1);
                    pickRecycler.setVisibility(View.VISIBLE);
                }
            }
        });

        final String path = FileUtils.resolvePath(cameraFileName + "s" + cameraName);
        // Loading waits for the first layout so imageView has a size to sample to; the listener
        // removes itself so the load and the mode-0 task run once.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                currentBitmap = BitmapUtils.loadSampledBitmap(path, imageView.getWidth(), imageView.getHeight());
                currentBitmap = BitmapUtils.scaleToFit(currentBitmap, imageView.getWidth(), imageView.getHeight());
                imageView.setImageBitmap(currentBitmap);
                setSource(currentBitmap, true);
                new ProcessTask(currentBitmap).execute(0);
            }
        });
        // The adapter is attached synchronously here, before the layout callback can start
        // ProcessTask, so it exists by the time onPostExecute adds thumbnails.
        thumbAdapter = new FilterAdapter(context);
        pickRecycler.setAdapter(thumbAdapter);
        thumbAdapter.setClickListener(this);
    }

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
    public void onSaturationChanged(int value) {
        saturation = value;
        Bitmap bitmap = applyAdjustments(saturation, brightness, level);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onBrightnessChanged(int value) {
        brightness = value;
        Bitmap bitmap = applyAdjustments(saturation, brightness, level);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Positions 0 to 5 select the matching preview; any other position only changes
        // filterType. Rotation is cleared because the previews are unrotated, and the sliders are
        // reset since the new source carries no adjustments.
        filterType = position;
        switch (position) {
            case 0:
                currentBitmap = resultBitmaps.get(0);
                break;
            case 1:
                currentBitmap = resultBitmaps.get(1);
                break;
            case 2:
                currentBitmap = resultBitmaps.get(2);
                break;
            case 3:
                currentBitmap = resultBitmaps.get(3);
                break;
            case 4:
                currentBitmap = resultBitmaps.get(4);
                break;
            case 5:
                currentBitmap = resultBitmaps.get(5);
                break;
        }
        rotation = 0f;
        imageView.setImageBitmap(currentBitmap);
        setSource(currentBitmap, true);
    }

    @Override
    public void onLevelChanged(int value) {
        level = value;
        Bitmap bitmap = applyAdjustments(saturation, brightness, level);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFilters();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        if (activity instanceof TaskCallback) {
            scanListener = (TaskCallback) activity;
        } else {
            throw new ClassCastException("Activity must implement TaskCallback");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                scanListener.onFinished();
                break;
            case R.id.iv_pixel:
                adjustPopup.toggle();
                break;
            case R.id.iv_left:
                rotation = rotation - 90f;
                if (rotation % 360f == 0f) rotation = 0f;
                // The unadjusted source is turned by 90 degrees relative to itself and shown with
                // the kept slider values, while rotation keeps the cumulative angle for processImage.
                currentBitmap = BitmapUtils.rotateAndScale(currentBitmap, -90f, false);
                setSource(currentBitmap, false);
                imageView.setImageBitmap(applyAdjustments(saturation, brightness, level));
                break;
            case R.id.iv_right:
                rotation = rotation + 90f;
                if (rotation % 360f == 0f) rotation = 0f;
                currentBitmap = BitmapUtils.rotateAndScale(currentBitmap, 90f, false);
                setSource(currentBitmap, false);
                imageView.setImageBitmap(applyAdjustments(saturation, brightness, level));
                break;
            case R.id.iv_confirm:
                // Mode 1 reprocesses the crop file from disk and overwrites it under the same
                // name.
                String filePath = FileUtils.resolvePath(cameraFileName + "s" + cameraName);
                new ProcessTask(filePath).execute(1);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_result, null);
        initViews();
        return rootView;
    }

    /**
     * Mode 0 needs the Bitmap constructor and builds the six previews. Any other mode needs the
     * path constructor, saves the processed file and returns an empty list, which onPostExecute
     * takes as the signal to finish.
     */
    private class ProcessTask extends AsyncTask<Integer, Void, List<Bitmap>> {

        private Bitmap sourceBitmap;
        private String path;

        public ProcessTask(Bitmap source) {
            this.sourceBitmap = source;
        }

        public ProcessTask(String path) {
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading("正在处理...");
        }

        @Override
        protected List<Bitmap> doInBackground(Integer... params) {
            List<Bitmap> bitmaps = new ArrayList<>();

            // Each filter reads the untouched data array, so the previews do not build on one
            // another; destData serves only as the output buffer for each.
            if (params[0] == 0) {
                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();
                byte[] data = BitmapUtils.getPixelBytes(sourceBitmap);
                byte[] destData = new byte[width * height * 4];
                Rectify.bestBackdrop(data, width, height, destData, 0, 1.5, 4);
                bitmaps.add(BitmapUtils.createBitmapFromRgba(destData, width, height));
                bitmaps.add(sourceBitmap);
                Rectify.brightenImage(data, width, height, destData, 100d);
                bitmaps.add(BitmapUtils.createBitmapFromRgba(destData, width, height));
                Rectify.sharpenImage(data, width, height, destData);
                bitmaps.add(BitmapUtils.createBitmapFromRgba(destData, width, height));
                Rectify.localBinaryzation(data, width, height, destData, 0.9d);
                bitmaps.add(BitmapUtils.createBitmapFromRgba(destData, width, height));
                Rectify.grayImage(data, width, height, destData);
                bitmaps.add(BitmapUtils.createBitmapFromRgba(destData, width, height));
            } else {
                Bitmap bitmap = processImage(path);
                FileUtils.saveJpeg(bitmap, cameraFileName + "s" + cameraName);
                bitmap.recycle();
            }
            return bitmaps;
        }

        @Override
        protected void onPostExecute(List<Bitmap> bitmaps) {
            super.onPostExecute(bitmaps);
            dismissLoading();
            // A non-empty list means mode 0: the previews are stored and index 0 is shown,
            // matching the initial filterType of 0. setSource skips the reset because initFilters
            // has already done it.
            if (bitmaps.size() > 0) {
                resultBitmaps.addAll(bitmaps);
                thumbAdapter.addBitmaps(1, bitmaps);
                currentBitmap = resultBitmaps.get(0);
                imageView.setImageBitmap(currentBitmap);
                setSource(currentBitmap, false);
            } else {
                currentBitmap.recycle();
                System.gc();
                scanListener.onProgress(2);
            }
        }
    }
}
