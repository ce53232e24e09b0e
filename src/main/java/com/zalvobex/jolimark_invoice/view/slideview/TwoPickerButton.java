/*
 * Works as a mode switch made of two tappable labels side by side; the chosen label is yellow and
 * selected, the other white. Taps go through onClick, which updates the look and reports a mode to
 * the PickerListener set by setOnTwoTypeCallback: 0 for the first label, 1 for the second, and 2
 * for the second once selectSecond has set doneReady. A tap on the first label clears doneReady
 * and restores the second label's text, so the done state lasts until that tap.
 */
package com.zalvobex.jolimark_invoice.view.slideview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-way mode switch of the capture screen: single shot (0) or multi shot (1). Once a multi
 * session holds pictures (selectSecond), the second choice reads "done" and a tap on it reports 2.
 */
public class TwoPickerButton extends LinearLayout implements View.OnClickListener {

    private static final String FIRST = "单张";
    private static final String SECOND = "多张";
    private static final String DONE = "完成";

    private final TextView firstView;
    private final TextView secondView;
    private PickerListener callback;
    /**
     * Set only by selectSecond and cleared only by a tap on the first label. While it is true,
     * taps on the second label report 2 and change nothing on screen.
     */
    private boolean doneReady = false;

    public TwoPickerButton(Context context) {
        this(context, null);
    }

    public TwoPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        firstView = addChoice(context, FIRST);
        secondView = addChoice(context, SECOND);
        showSelected(firstView);
    }

    private TextView addChoice(Context context, String text) {
        TextView view = new TextView(context);
        // Gives 12dp of horizontal padding and half that vertically.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setText(text);
        view.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void showSelected(TextView selected) {
        // There are only two labels, so whichever one is not chosen is the other.
        TextView other = selected == firstView ? secondView : firstView;
        selected.setTextColor(Color.YELLOW);
        selected.setSelected(true);
        other.setTextColor(Color.WHITE);
        other.setSelected(false);
    }

    public void setOnTwoTypeCallback(PickerListener callback) {
        this.callback = callback;
    }

    /**
     * Shows the second choice as chosen with "done" on it; visual only, no callback.
     */
    public void selectSecond() {
        doneReady = true;
        secondView.setText(DONE);
        showSelected(secondView);
    }

    public boolean isSecondSelected() {
        // Reads the view's selected flag, which showSelected keeps in step. It is true after
        // selectSecond or a tap on the second label, and false after a tap on the first.
        return secondView.isSelected();
    }

    @Override
    public void onClick(View v) {
        int mode;
        if (v == firstView) {
            doneReady = false;
            secondView.setText(SECOND);
            showSelected(firstView);
            mode = 0;
        } else if (doneReady) {
            mode = 2;
        } else {
            showSelected(secondView);
            mode = 1;
        }
        // With no callback set, taps still change the look but report nothing.
        if (callback != null) {
            callback.onModeChange(mode);
        }
    }
}
