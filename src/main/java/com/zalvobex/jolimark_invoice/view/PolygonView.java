/*
 * Holds four crop corners in image pixels, draws them as a closed outline with a handle on each,
 * and lets the user drag them. setPoints or resetPoints fill the shared map that onDraw,
 * onTouchEvent and getMaxSize read; until it holds four entries nothing is drawn and touches are
 * declined. Drawing and touch handling shift by the same centring offsets, so points stay in image
 * coordinates even when the view is larger than the image.
 */
package com.zalvobex.jolimark_invoice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Crop overlay with four draggable corners: 0 top left, 1 top right, 2 bottom left, 3 bottom
 * right. Points are in pixels of the shown image, which is taken to be centred in this view.
 */
public class PolygonView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Keyed 0 to 3 as in the class comment; the PointF objects are changed in place while
     * dragging, which is why setPoints and getPoints copy them.
     */
    private final Map<Integer, PointF> points = new HashMap<>();
    private int imageWidth;
    private int imageHeight;
    /**
     * Key of the corner being dragged, or -1 while no drag is in progress.
     */
    private int dragIndex = -1;
    private final float handleRadius;

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Twelve dp in pixels; three times this is also the reach within which a press grabs a
        // corner.
        handleRadius = 12 * density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.argb(0xCC, 0x33, 0xB5, 0xE5));
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        invalidate();
    }

    /**
     * Takes a copy of the four corners, clamped into the width x height image.
     */
    public void setPoints(Map<Integer, PointF> newPoints, int width, int height) {
        // The size is stored before clamping, since clampX and clampY read it.
        imageWidth = width;
        imageHeight = height;
        points.clear();
        // Each key 0 to 3 must be present in newPoints; any other keys are ignored.
        for (int i = 0; i < 4; i++) {
            PointF p = newPoints.get(i);
            points.put(i, new PointF(clampX(p.x), clampY(p.y)));
        }
        invalidate();
    }

    public Map<Integer, PointF> getPoints() {
        // Each point is copied so callers cannot move the corners without going through the view.
        Map<Integer, PointF> copy = new HashMap<>();
        for (Map.Entry<Integer, PointF> e : points.entrySet()) {
            copy.put(e.getKey(), new PointF(e.getValue().x, e.getValue().y));
        }
        return copy;
    }

    /**
     * Back to the whole image.
     */
    public void resetPoints() {
        // Before any image size is set, all four corners land on (0, 0).
        points.put(0, new PointF(0, 0));
        points.put(1, new PointF(imageWidth, 0));
        points.put(2, new PointF(0, imageHeight));
        points.put(3, new PointF(imageWidth, imageHeight));
        invalidate();
    }

    /**
     * True for four corners forming a convex quadrilateral in the order TL, TR, BR, BL that
     * encloses some area.
     */
    public boolean isValidShape(Map<Integer, PointF> shape) {
        if (shape == null || shape.size() != 4) {
            return false;
        }
        // Ring order TL, TR, BR, BL walks round the outline; plain key order 0 to 3 would cut
        // across it diagonally.
        PointF[] ring = {shape.get(0), shape.get(1), shape.get(3), shape.get(2)};
        for (PointF p : ring) {
            if (p == null) return false;
        }
        float sign = 0;
        float area = 0;
        for (int i = 0; i < 4; i++) {
            PointF a = ring[i];
            PointF b = ring[(i + 1) % 4];
            PointF c = ring[(i + 2) % 4];
            // Z part of the cross product for the turn at b; all four must share a sign for a
            // convex ring, and zero (three corners in a line) fails. The square (0,0), (10,0),
            // (10,10), (0,10) gives +100 at each corner.
            float cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
            if (cross == 0 || (sign != 0 && Math.signum(cross) != sign)) {
                return false;
            }
            sign = Math.signum(cross);
            // Shoelace sum; for that square it totals 200, so the area of 100 passes the
            // at-least-one-pixel test.
            area += a.x * b.y - b.x * a.y;
        }
        return Math.abs(area) / 2 >= 1;
    }

    /**
     * The corners' extent, {width along x, height along y}, in image pixels.
     */
    public int[] getMaxSize() {
        if (points.isEmpty()) {
            return new int[]{0, 0};
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (PointF p : points.values()) {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        // The cast truncates: corners spanning x from 0.5 to 100.2 give a width of 99.
        return new int[]{(int) (maxX - minX), (int) (maxY - minY)};
    }

    private float offsetX() {
        // A 1080-pixel-wide view showing an 800-pixel-wide image gives 140; the offset is negative
        // when the image is larger than the view.
        return (getWidth() - imageWidth) / 2f;
    }

    private float offsetY() {
        return (getHeight() - imageHeight) / 2f;
    }

    private float clampX(float x) {
        return Math.max(0, Math.min(imageWidth, x));
    }

    private float clampY(float y) {
        return Math.max(0, Math.min(imageHeight, y));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() != 4) {
            return;
        }
        canvas.save();
        // The same offsets are taken off touch coordinates in onTouchEvent, so drawn and touched
        // positions agree.
        canvas.translate(offsetX(), offsetY());
        path.reset();
        path.moveTo(points.get(0).x, points.get(0).y);
        path.lineTo(points.get(1).x, points.get(1).y);
        // Drawn 0, 1, 3, 2 so the outline runs round the quadrilateral rather than crossing
        // itself.
        path.lineTo(points.get(3).x, points.get(3).y);
        path.lineTo(points.get(2).x, points.get(2).y);
        path.close();
        canvas.drawPath(path, linePaint);
        for (PointF p : points.values()) {
            canvas.drawCircle(p.x, p.y, handleRadius, handlePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (points.size() != 4) {
            return false;
        }
        float x = event.getX() - offsetX();
        float y = event.getY() - offsetY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragIndex = -1;
                // Only a press within three handle radii of a corner grabs it; the nearest such
                // corner wins.
                float best = handleRadius * 3;
                for (Map.Entry<Integer, PointF> e : points.entrySet()) {
                    float d = (float) Math.hypot(e.getValue().x - x, e.getValue().y - y);
                    if (d < best) {
                        best = d;
                        dragIndex = e.getKey();
                    }
                }
                // Returning false declines the gesture, so a press away from every corner gets no
                // move or up events.
                return dragIndex >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragIndex >= 0) {
                    // Clamped so a dragged corner never leaves the image.
                    points.get(dragIndex).set(clampX(x), clampY(y));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragIndex = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
