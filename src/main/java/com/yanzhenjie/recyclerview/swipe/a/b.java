package com.yanzhenjie.recyclerview.swipe.a;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMovementListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

/**
 * <p>Extends {@link ItemTouchHelper.Callback} to facilitate user operations,
 * set {@link #a(OnItemMoveListener)} or {@link #a(OnItemMovementListener)}.</P>
 *
 */
public class b extends ItemTouchHelper.Callback {

    /**
     * Returned by isLongPressDragEnabled(); set through a(boolean).
     */
    private OnItemMovementListener a;
    private OnItemMoveListener b;
    private OnItemStateChangedListener c;
    /**
     * Returned by isItemViewSwipeEnabled(); set through b(boolean).
     */
    private boolean d;
    private boolean e;

    public void a(OnItemMoveListener listener) {
        this.b = listener;
    }

    public void a(OnItemMovementListener provider) {
        this.a = provider;
    }

    public void a(OnItemStateChangedListener listener) {
        this.c = listener;
    }

    public void a(boolean enabled) {
        this.e = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return this.e;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return d;
    }

    public void b(boolean enabled) {
        this.d = enabled;
    }

    /**
     * A provider set through a(OnItemMovementListener) replaces the layout-based defaults below entirely.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (this.a != null) {
            int dragFlags = a.onDragFlags(recyclerView, viewHolder);
            int swipeFlags = a.onSwipeFlags(recyclerView, viewHolder);
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        // Direction bits: 1 up, 2 down, 4 left, 8 right (15 = all, 3 = up|down, 12 = left|right)
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grid must be tested before linear because GridLayoutManager extends LinearLayoutManager;
        // the other order would send grids into the linear branch.
        if (layoutManager instanceof GridLayoutManager) {
            if (((LinearLayoutManager) layoutManager).getOrientation() == 0) {
                return makeMovementFlags(15, 3);
            } else {
                return makeMovementFlags(15, 12);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) layoutManager).getOrientation() == 0) {
                return makeMovementFlags(12, 3);
            } else {
                return makeMovementFlags(3, 12);
            }
        } else {
            // Any other layout manager gets neither drag nor swipe.
            return makeMovementFlags(0, 0);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder source, int direction) {
        if (b != null)
            b.onItemDismiss(source);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (b != null)
            return b.onItemMove(source, target);
        return false;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only swipes fade the item. Alpha falls linearly with the offset, e.g. 150 px on a 600 px
        // extent gives 0.75. If getOrientation() returns neither 0 nor 1, alpha stays 1.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            float alpha = 1.0f;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
                if (orientation == 0) {
                    alpha = 1.0f - Math.abs(dY) / viewHolder.itemView.getHeight();
                } else if (orientation == 1) {
                    alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
                }
            }
            viewHolder.itemView.setAlpha(alpha);
        }
        // Runs after the alpha is set, so the default drawing still happens.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder source, int actionState) {
        super.onSelectedChanged(source, actionState);
        // Idle is left out here because clearView reports it.
        if (c != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            c.onSelectedChanged(source, actionState);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (c != null) {
            // Reports idle once the view is cleared.
            c.onSelectedChanged(viewHolder, ItemTouchHelper.ACTION_STATE_IDLE);
        }
    }
}
