package com.zalvobex.jolimark_invoice.view.seek;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The numberprogressbar library's bar (maximum 100 unless the layout sets another), with a setter
 * that also tells this package's listener of the new progress.
 */
public class NumberProgressBar extends com.daimajia.numberprogressbar.NumberProgressBar {
    private OnProgressBarListener listener;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        this.listener = listener;
    }

    /**
     * A value outside 0..max leaves the bar as it was; the listener gets the progress shown.
     */
    public void setProgressValue(int progress) {
        setProgress(progress);
        if (listener != null) {
            listener.onProgressChange(getProgress(), getMax());
        }
    }
}
