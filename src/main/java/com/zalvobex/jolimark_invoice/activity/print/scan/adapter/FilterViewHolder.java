/*
 * Holds the label and thumbnail of one filter cell and reports a tap on the whole cell, with its
 * adapter position, to the listener given at creation; when that listener is null, the tap is
 * ignored.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.adapter.OnItemClickListener;

public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private OnItemClickListener clickListener;
	public TextView nameView;
	public ImageView thumbView;

	public FilterViewHolder(View view, OnItemClickListener clickListener) {
		super(view);
		nameView = view.findViewById(R.id.item_pick_tv);
		thumbView = view.findViewById(R.id.item_pick_iv);
		this.clickListener = clickListener;
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(null != clickListener) {
			clickListener.onItemClick(v, getAdapterPosition());
		}
	}
}
