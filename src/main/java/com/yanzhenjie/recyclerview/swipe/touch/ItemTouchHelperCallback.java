/*
 * Adapts ItemTouchHelper's callback so drag and swipe gestures on a RecyclerView are decided and
 * reported through listeners set at any time. ItemTouchHelper first asks the two enable flags and
 * getMovementFlags which gestures are allowed. It then passes drag steps to onMove and finished
 * swipes to onSwiped, both of which forward to the move listener. onSelectedChanged and clearView
 * together tell the state listener when a gesture starts and when it ends. onChildDraw fades items
 * while they are being swiped.
 */
package com.yanzhenjie.recyclerview.swipe.touch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * <p>Extends {@link ItemTouchHelper.Callback} to facilitate user operations,
 * set {@link #setOnItemMoveListener(OnItemMoveListener)} or {@link #setOnItemMovementListener(OnItemMovementListener)}.</P>
 *
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * When non-null, this supplies both the drag flags and the swipe flags, and the layout-manager
     * rules are skipped.
     */
    private OnItemMovementListener onItemMovementListener;
    /**
     * Receives onItemMove and onItemDismiss. While it is null, every move is refused and swipes
     * are not reported.
     */
    private OnItemMoveListener onItemMoveListener;
    /**
     * Hears each gesture twice: with the active state when an item is picked up, and with
     * ACTION_STATE_IDLE from clearView when the item is released.
     */
    private OnItemStateChangedListener onItemStateChangedListener;
    /**
     * Returned by isItemViewSwipeEnabled(); set through setItemViewSwipeEnabled(boolean).
     */
    private boolean itemViewSwipeEnabled;
    /**
     * Returned by isLongPressDragEnabled(); set through setLongPressDragEnabled(boolean).
     */
    private boolean longPressDragEnabled;

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        this.onItemMoveListener = listener;
    }

    public void setOnItemMovementListener(OnItemMovementListener provider) {
        this.onItemMovementListener = provider;
    }

    public void setOnItemStateChangedListener(OnItemStateChangedListener listener) {
        this.onItemStateChangedListener = listener;
    }

    /**
     * The field starts false, so long-press dragging stays off until this is called with true.
     */
    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return this.longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return itemViewSwipeEnabled;
    }

    /**
     * Like the drag flag, this starts false, so swiping is off until it is enabled here.
     */
    public void setItemViewSwipeEnabled(boolean enabled) {
        this.itemViewSwipeEnabled = enabled;
    }

    /**
     * A provider set through setOnItemMovementListener(OnItemMovementListener) replaces the layout-based defaults below entirely.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The provider's two values are combined exactly as returned, with no check against the
        // layout's orientation.
        if (this.onItemMovementListener != null) {
            int dragFlags = onItemMovementListener.onDragFlags(recyclerView, viewHolder);
            int swipeFlags = onItemMovementListener.onSwipeFlags(recyclerView, viewHolder);
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        // Direction bits: 1 up, 2 down, 4 left, 8 right (15 = all, 3 = up|down, 12 = left|right)
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager is tested before LinearLayoutManager because it extends it; otherwise
        // grids would take the list branch. Grids allow dragging in all four directions, and
        // swipes run across the scroll axis: a horizontal grid swipes up or down (3).
        if (layoutManager instanceof GridLayoutManager) {
            if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                return makeMovementFlags(15, 3);
            } else {
                return makeMovementFlags(15, 12);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            // Lists drag along the scroll axis and swipe across it. For example, a vertical list
            // drags up or down (3) and swipes left or right (12).
            if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                return makeMovementFlags(12, 3);
            } else {
                return makeMovementFlags(3, 12);
            }
        } else {
            // Any other layout manager, or a null one, fails both instanceof tests, so the item
            // can be neither dragged nor swiped.
            return makeMovementFlags(0, 0);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder source, int direction) {
        // With no listener set, the swipe direction is dropped and no item is removed from the
        // data.
        if (onItemMoveListener != null)
            onItemMoveListener.onItemDismiss(source);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The listener's result goes back to ItemTouchHelper as whether the two items actually
        // swapped.
        if (onItemMoveListener != null)
            return onItemMoveListener.onItemMove(source, target);
        return false;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only swipes fade the item. Alpha falls linearly with the offset, e.g. 150 px on a 600 px
        // extent gives 0.75. If getOrientation() returns neither HORIZONTAL nor VERTICAL, alpha
        // stays 1.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            float alpha = 1.0f;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    // A horizontal list swipes vertically, so the fade uses dY against the item's
                    // height. A vertical list uses dX against the item's width.
                    alpha = 1.0f - Math.abs(dY) / viewHolder.itemView.getHeight();
                } else if (orientation == LinearLayoutManager.VERTICAL) {
                    alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
                }
            }
            viewHolder.itemView.setAlpha(alpha);
        }
        // Runs for every action state after the alpha step, so the base class still moves the view
        // by dX and dY.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder source, int actionState) {
        super.onSelectedChanged(source, actionState);
        // IDLE is skipped here because clearView reports it. This keeps the listener from hearing
        // the end of a gesture from both methods.
        if (onItemStateChangedListener != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            onItemStateChangedListener.onSelectedChanged(source, actionState);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (onItemStateChangedListener != null) {
            // Called once the item has been released and ItemTouchHelper has finished with it, so
            // IDLE marks the true end of the drag or swipe.
            onItemStateChangedListener.onSelectedChanged(viewHolder, ItemTouchHelper.ACTION_STATE_IDLE);
        }
    }
}
