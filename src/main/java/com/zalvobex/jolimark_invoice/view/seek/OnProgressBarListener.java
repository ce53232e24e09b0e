package com.zalvobex.jolimark_invoice.view.seek;

/**
 * Told by NumberProgressBar.setProgressValue of every progress it sets, with the bar's maximum,
 * so a listener can tell when the bar is full.
 */
public interface OnProgressBarListener {
    void onProgressChange(int progress, int max);
}
