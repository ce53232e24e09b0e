/*
 * Counts seconds down on the button after startCountdown, holding a partial wake lock while it
 * counts. startCountdown takes the lock, disables the button and posts the first tick. Each tick
 * shows the seconds left and schedules the next one, and reset restores the text, the count and
 * the enabled state. The overridden setEnabled keeps the button disabled while a countdown runs.
 */
package com.zalvobex.jolimark_invoice.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * @Des Button倒计时间,发送验证码
 */

public class DelayButton extends AppCompatButton {
    private String originalText;
    private int remainingSeconds;
    private int defaultDuration = 120;//默认的秒数
    private PowerManager.WakeLock wakeLock;

    private Handler timer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Starting from 120, it shows 120 down to 1, one a second, and the tick that
                    // finds 0 calls reset.
                    if (remainingSeconds > 0) {
                        setText(remainingSeconds + "");
                        remainingSeconds--;
                        timer.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        reset();
                    }
                    break;
            }
        }
    };

    public DelayButton(Context context) {
        super(context);
        // Created before reset, because reset checks whether the lock is held.
        initWakeLock(context);
        reset();
    }

    public DelayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWakeLock(context);
        originalText = getText().toString();
        reset();
    }

    private void initWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "captcha");
    }

    public void reset() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        timer.removeMessages(1);
        timer.removeCallbacksAndMessages(null);
        // The count is restored before setEnabled(true), since setEnabled refuses while the count
        // is below the default.
        remainingSeconds = defaultDuration;
        setText(originalText);
        setEnabled(true);
    }

    public void startCountdown() {
        wakeLock.acquire();
        setEnabled(false);
        timer.sendEmptyMessage(1);


    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    @Override
    protected void onDetachedFromWindow() {
        timer.removeCallbacksAndMessages(null);
        remainingSeconds = defaultDuration;
        super.onDetachedFromWindow();
    }

    public void setDuration(int seconds) {
        // While idle at 120, setDuration(60) makes the next countdown start at 60. During a
        // countdown, the running count keeps going and the new value takes effect at reset.
        if (remainingSeconds == defaultDuration) {//原始状态修改时,才能立即生效
            remainingSeconds = seconds;
        }
        this.defaultDuration = seconds;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // remainingSeconds drops below the default only once ticking starts, so startCountdown's
        // setEnabled(false) still gets through.
        if (remainingSeconds < defaultDuration) {
            return;
        }
        super.setEnabled(enabled);
    }
}
