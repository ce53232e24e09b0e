package com.zalvobex.jolimark_invoice.view.slideview;

/**
 * Reports a TwoPickerButton pick: 0 single shot, 1 multi shot, 2 done.
 */
public interface PickerListener {
    void onModeChange(int mode);
}
