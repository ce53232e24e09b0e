package com.zalvobex.jolimark_invoice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * Boxed PIN field: a number field of a fixed length (set by setStyle) that draws one character per
 * box over the given background, with split lines between the boxes, or a dot per character while
 * the code is hidden. The listener is told when the last box is filled.
 */
public class PayPwdEditText extends EditText {
    private int length;
    private float splitWidth;
    private boolean showPwd = true;
    private OnTextFinishListener listener;
    private final Paint splitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PayPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        setLongClickable(false);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * splitWidth is in dp (at least one pixel is drawn) and textSize in sp; the other three are
     * resource ids.
     */
    public void setStyle(int bgRes, int length, float splitWidth, int splitColorRes, int textColorRes, int textSize) {
        this.length = length;
        this.splitWidth = Math.max(1f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, splitWidth,
                getResources().getDisplayMetrics()));
        setBackgroundResource(bgRes);
        splitPaint.setColor(ContextCompat.getColor(getContext(), splitColorRes));
        textPaint.setColor(ContextCompat.getColor(getContext(), textColorRes));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                getResources().getDisplayMetrics()));
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        invalidate();
    }

    public void setShowPwd(boolean showPwd) {
        this.showPwd = showPwd;
        invalidate();
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.listener = listener;
    }

    public String getPwdText() {
        return getText().toString();
    }

    public void clear() {
        setText("");
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (listener != null && length > 0 && text.length() == length) {
            listener.onTextFinish(text.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (length <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The field's own text is not drawn: the boxes show it.
        canvas.save();
        canvas.translate(getScrollX(), getScrollY());
        float boxWidth = (float) getWidth() / length;
        int height = getHeight();
        for (int i = 1; i < length; i++) {
            canvas.drawRect(boxWidth * i - splitWidth / 2, 0, boxWidth * i + splitWidth / 2, height, splitPaint);
        }
        String text = getPwdText();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = height / 2f - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < text.length() && i < length; i++) {
            float centerX = boxWidth * i + boxWidth / 2;
            if (showPwd) {
                canvas.drawText(text.substring(i, i + 1), centerX, baseline, textPaint);
            } else {
                canvas.drawCircle(centerX, height / 2f, textPaint.getTextSize() / 4, textPaint);
            }
        }
        canvas.restore();
    }

    public interface OnTextFinishListener {
        void onTextFinish(String text);
    }
}
