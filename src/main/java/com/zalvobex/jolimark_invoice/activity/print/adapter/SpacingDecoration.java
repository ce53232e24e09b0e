/*
 * Supplies a RecyclerView item decoration that puts a fixed gap between consecutive rows by
 * offsetting row tops.
 */
package com.zalvobex.jolimark_invoice.activity.print.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Adds top spacing above every item except the first one.
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Gap size in pixels, applied as a top offset.
     */
    int spacing;

    public SpacingDecoration(int topSpacing) {
        this.spacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view being removed can report NO_POSITION (-1) here, which is not 0, so it also gets
        // the gap.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = this.spacing;
        }
    }
}
