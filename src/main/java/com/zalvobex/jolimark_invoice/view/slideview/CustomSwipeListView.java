package com.zalvobex.jolimark_invoice.view.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows reveal their delete button on a swipe to the left; a swipe to the right
 * closes it again. The rows come from a SwipeListAdapter, which draws the open row.
 */
public class CustomSwipeListView extends ListView {
    private final int swipeDistance;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;

    public CustomSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                ListAdapter adapter = getAdapter();
                if (downPosition != INVALID_POSITION && adapter instanceof SwipeListAdapter
                        && Math.abs(dx) > swipeDistance && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    ((SwipeListAdapter) adapter).setOpenPosition(dx < 0 ? downPosition : INVALID_POSITION);
                    // The swipe ends as a cancel, so it is not also taken as a tap on the row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
