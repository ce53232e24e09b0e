/*
 * Holds the name, icon and divider views of one row. A tap anywhere on the row becomes an
 * OnItemClickListener call with the row's adapter position.
 */
package com.zalvobex.jolimark_invoice.activity.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.adapter.OnItemClickListener;

/**
 * 主界面ViewHolder
 */

public class MainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public TextView nameText;
    public ImageView iconImage;
    public ImageView dividerImage;
    /**
     * May be null, in which case taps are ignored.
     */
    private OnItemClickListener listener;

    public MainViewHolder(View itemView, OnItemClickListener listener) {
        super(itemView);
        // 找到item条目中的组件
        nameText = itemView.findViewById(R.id.main_scrollview_tv);
        iconImage = itemView.findViewById(R.id.main_scrollview_iv);
        dividerImage = itemView.findViewById(R.id.main_scrollview_iv2);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getAdapterPosition can return RecyclerView.NO_POSITION while the row is being
            // removed or an update awaits layout, and that value is passed on unchanged.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
