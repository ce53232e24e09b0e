package com.zalvobex.jolimark_invoice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * On/off switch. Only a tap by the user fires OnChangedListener; setChecked from code does not, so
 * a listener may set the state back without being called again. While switchable is false a tap
 * changes nothing.
 */
public class SlipButton extends ToggleButton {
    public boolean switchable = true;
    private OnChangedListener listener;

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        if (!switchable) {
            return;
        }
        super.toggle();
        if (listener != null) {
            listener.onSwitchChanged(isChecked());
        }
    }

    public interface OnChangedListener {
        void onSwitchChanged(boolean checkState);
    }
}
