package com.zalvobex.jolimark_invoice.activity.adapter;

import android.view.View;

/**
 * Item click callback; MainViewHolder calls it only when a listener was given.
 */
public interface OnItemClickListener {
    /**
     * 点击回调
     *
     * @param v        被点击的view
     * @param position 点击位置
     */
    void onItemClick(View v, int position);
}
