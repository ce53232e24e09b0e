/*
 * Shows a white focus ring at a tapped point: startFocus positions and shows the view, onDraw
 * draws the ring only while the showing flag is set, and hideFocus clears that flag without
 * changing the view's visibility.
 */
package com.zalvobex.jolimark_invoice.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Tap-to-focus ring. startFocus moves the view so that its centre sits on the point (window
 * pixels, as the activity's touch events give them) and draws a ring there until hideFocus.
 */
public class FocusImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for the parent's window position; if the parent is not a View it keeps its last
     * value, (0, 0) at first.
     */
    private final int[] parentLocation = new int[2];
    private boolean showing = false;

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void startFocus(Point point) {
        if (getParent() instanceof View) {
            ((View) getParent()).getLocationInWindow(parentLocation);
        }
        // The window point minus the parent's window origin gives parent coordinates, and half the
        // size centres the view there; before layout the size is 0, so the top left corner lands
        // on the point.
        setX(point.x - parentLocation[0] - getWidth() / 2f);
        setY(point.y - parentLocation[1] - getHeight() / 2f);
        showing = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hideFocus() {
        showing = false;
        // postInvalidate lets this be called off the main thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showing) {
            // The stroke is centred on the radius, so subtracting its width keeps the whole ring
            // inside the view's bounds.
            float radius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
