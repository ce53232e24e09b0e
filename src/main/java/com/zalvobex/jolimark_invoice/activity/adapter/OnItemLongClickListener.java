/*
 * Callback for a long press on a list row, given the view and its position.
 */
package com.zalvobex.jolimark_invoice.activity.adapter;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View v, int position);
}
