package com.yanzhenjie.recyclerview.swipe.a;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * <p>Extends {@link ItemTouchHelper.Callback} to facilitate user operations,
 * set {@link #a(c)} or {@link #a(d)}.</P>
 *
 */
public class b extends ItemTouchHelper.Callback {

    /**
     * Returned by a(); set through a(boolean).
     */
    private d a;
    private c b;
    private e c;
    /**
     * Returned by b(); set through b(boolean).
     */
    private boolean d;
    private boolean e;

    public void a(c listener) {
        this.b = listener;
    }

    public void a(d provider) {
        this.a = provider;
    }

    public void a(e listener) {
        this.c = listener;
    }

    public void a(boolean enabled) {
        this.e = enabled;
    }

    @Override
    public boolean a() {
        return this.e;
    }

    @Override
    public boolean b() {
        return d;
    }

    public void b(boolean enabled) {
        this.d = enabled;
    }

    /**
     * A provider set through a(d) replaces the layout-based defaults below entirely.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (this.a != null) {
            int dragFlags = a.a(recyclerView, viewHolder);
            int swipeFlags = a.b(recyclerView, viewHolder);
            return b(dragFlags, swipeFlags);
        }

        // Direction bits: 1 up, 2 down, 4 left, 8 right (15 = all, 3 = up|down, 12 = left|right)
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grid must be tested before linear because GridLayoutManager extends LinearLayoutManager;
        // the other order would send grids into the linear branch.
        if (layoutManager instanceof GridLayoutManager) {
            if (((LinearLayoutManager) layoutManager).h() == 0) {
                return b(15, 3);
            } else {
                return b(15, 12);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) layoutManager).h() == 0) {
                return b(12, 3);
            } else {
                return b(3, 12);
            }
        } else {
            // Any other layout manager gets neither drag nor swipe.
            return b(0, 0);
        }
    }

    @Override
    public void a(RecyclerView.ViewHolder source, int direction) {
        if (b != null)
            b.a(source);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (b != null)
            return b.a(source, target);
        return false;
    }

    @Override
    public void a(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only swipes fade the item. Alpha falls linearly with the offset, e.g. 150 px on a 600 px
        // extent gives 0.75. If h() returns neither 0 nor 1, alpha stays 1.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            float alpha = 1.0f;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int orientation = ((LinearLayoutManager) layoutManager).h();
                if (orientation == 0) {
                    alpha = 1.0f - Math.abs(dY) / viewHolder.a_3.getHeight();
                } else if (orientation == 1) {
                    alpha = 1.0f - Math.abs(dX) / viewHolder.a_3.getWidth();
                }
            }
            viewHolder.a_3.setAlpha(alpha);
        }
        // Runs after the alpha is set, so the default drawing still happens.
        super.a(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void b(RecyclerView.ViewHolder source, int actionState) {
        super.b(source, actionState);
        // Idle is left out here because clearView reports it.
        if (c != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            c.a(source, actionState);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (c != null) {
            // Reports idle once the view is cleared.
            c.a(viewHolder, ItemTouchHelper.ACTION_STATE_IDLE);
        }
    }
}
