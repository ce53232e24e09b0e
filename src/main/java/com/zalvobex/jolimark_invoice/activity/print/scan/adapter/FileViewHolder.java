/*
 * Holds the views of one file cell and forwards clicks and long clicks, with the holder's adapter
 * position, to the listeners given at creation. Either listener may be null, and then that gesture
 * does nothing.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.adapter.OnItemClickListener;
import com.zalvobex.jolimark_invoice.activity.adapter.OnItemLongClickListener;

public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    public ImageView thumbView;
    public ImageView checkView;
    public TextView nameView;
    public TextView sumView;
    public FileViewHolder(View view, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
        super(view);
        sumView= view.findViewById(R.id.file_item_tv_sum);
        nameView = view.findViewById(R.id.file_item_tv_name);
        thumbView = view.findViewById(R.id.file_item_iv);
        checkView = view.findViewById(R.id.file_itemxz_iv);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(null != clickListener) {
            // getAdapterPosition() is RecyclerView.NO_POSITION while the holder is being removed,
            // so the listener can receive -1.
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(null != longClickListener) {
            longClickListener.onItemLongClick(v, getAdapterPosition());
        }
        // Returns true even with no listener, so the long press is consumed and no ordinary click
        // follows it.
        return true;
    }
}
