/*
 * A slider popup for saturation, brightness and level that appears above an anchor view. Each bar
 * reports to the listener only when the user releases it. Saturation is shifted to -100..100,
 * while brightness and level are sent as 0..100. toggle() opens the popup a quarter of the screen
 * height above the anchor, or closes it if it is already showing.
 */
package com.zalvobex.jolimark_invoice.device;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.base.YMApp;

public class PixelAdjustPopup extends PopupBase {
    private SeekBar saturationSeekBar;
    private SeekBar brightnessSeekBar;
    private SeekBar levelSeekBar;
    PixelAdjustListener listener;
    private View anchorView;
    private int height;
    Context context;
    public PixelAdjustPopup(Context context, View anchorView) {
        // MATCH_PARENT width, 0 height (which PopupBase turns into WRAP_CONTENT) and -1 as the
        // animation style. PopupWindow treats -1 as its default animation.
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, 0, -1);
        View contentView = getContentView();
        // Works in the constructor because PopupBase has already inflated the content view.
        // anchorView and context are set only afterwards.
        initViews(contentView);
        this.anchorView = anchorView;
        this.context=context;
    }


    private void initViews(View contentView) {
        // Replaces the grey background set by PopupBase with a transparent one.
        getPopupWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        saturationSeekBar = contentView.findViewById(R.id.seekBar1);
        brightnessSeekBar = contentView.findViewById(R.id.seekBar2);
        levelSeekBar = contentView.findViewById(R.id.seekBar3);
        resetProgress();
        // This value is replaced in showAtAnchor before it is ever used for placement.
        height=contentView.getMeasuredHeight();
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0..200 is shifted to -100..100; for example, 150 is reported as 50.
                // setListener must have been called before the user releases any bar.
                listener.onSaturationChanged(seekBar.getProgress() - 100);
            }
        });
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
              // The raw progress 0..100 is reported, with 50 as the reset value.
              listener.onBrightnessChanged(seekBar.getProgress());
            }
        });
        levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
              // Like brightness, the raw 0..100 progress is sent, centred at 50.
              listener.onLevelChanged(seekBar.getProgress());
            }
        });
    }

    public void setListener(PixelAdjustListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_imagepixel;
    }


    /**
     * Centres all three bars; the saturation bar's 100 maps to 0.
     */
    public void resetProgress(){
        // Each max is set before its progress so the progress is not clamped by an older maximum.
        // Reset sends nothing to the listener.
        saturationSeekBar.setMax(200);
        saturationSeekBar.setProgress(100);
        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setProgress(50);
        levelSeekBar.setMax(100);
        levelSeekBar.setProgress(50);

    }


    public void showAtAnchor(){
        int[] location=new int[2];
        anchorView.getLocationOnScreen(location);
        // A quarter of the screen height, for example 480 px on a 1920 px screen, sets how far
        // above the anchor's top the popup is placed.
        height=YMApp.screenHeight/4;
        // With NO_GRAVITY, x and y are the popup's top-left corner in screen coordinates, here the
        // anchor's left edge and 480 px above its top.
        showAtLocation(anchorView,Gravity.NO_GRAVITY,location[0],location[1]-height);
    }

    /**
     * Shows the sliders above the anchor, or closes them when they are already showing.
     */
    public void toggle() {
        if (isShowing()) {
            dismiss();
        } else {
            showAtAnchor();
        }
    }

}
