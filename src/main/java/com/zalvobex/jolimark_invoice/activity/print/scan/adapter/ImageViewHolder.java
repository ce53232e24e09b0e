/*
 * Holds one grid cell, forces its image to a square of the given size, and sends clicks on both
 * the cell and its delete mark to one listener. The listener receives the clicked view, so it can
 * tell a delete from an open by the view's id.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.adapter.OnItemClickListener;

public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	public ImageView imageView;
	public ImageView deleteView;
	private OnItemClickListener clickListener;

	public ImageViewHolder(View view, OnItemClickListener clickListener, int size) {
		super(view);
		imageView = view.findViewById(R.id.print_iv);
		deleteView = view.findViewById(R.id.print_iv_x1);
		this.clickListener = clickListener;
		deleteView.setOnClickListener(this);
		view.setOnClickListener(this);

		ViewGroup.LayoutParams param = imageView.getLayoutParams();
		param.width = size;
		param.height = size;
		imageView.setLayoutParams(param);
	}

	@Override
	public void onClick(View v) {
		if(null != clickListener) {
			clickListener.onItemClick(v, getAdapterPosition());
		}
	}
}
