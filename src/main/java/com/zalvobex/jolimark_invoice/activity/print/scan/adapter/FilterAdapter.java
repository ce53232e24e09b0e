/*
 * Lists named filter previews, pairing each label with the thumbnail at the same index. Labels and
 * thumbnails both accumulate across addBitmaps calls, and binding reads both by the same position,
 * so the bitmap list must be at least as long as the name list. Taps go through FilterViewHolder
 * to the listener set with setClickListener.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.adapter.OnItemClickListener;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

	private Context context;
	private OnItemClickListener clickListener;
	private List<String> filterNames = new ArrayList<>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<>();
	private OnFilterClickListener itemClickListener = null;
	private View.OnClickListener onClickListener = null;
	/**
	 * 80 dp in pixels; every thumbnail is squared down to it before it is stored.
	 */
	private final int thumbSize;

	public FilterAdapter(Context context) {
		this.context = context;
		this.thumbSize = AppUtils.dpToPx(context, 80f);
	}

	@Override
	public int getItemCount() {
		return filterNames.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_pick, parent, false);
		return new FilterViewHolder(view, clickListener);
	}

	public void addBitmaps(int source, List<Bitmap> newBitmaps) {
		for (Bitmap bitmap : newBitmaps) {
			this.bitmaps.add(BitmapUtils.compressToSquare(bitmap, thumbSize));
		}
		// Source 1 and any other value add the same six labels, except that the last two swap
		// places.
		if (source == 1) {
			filterNames.add("自动");//0
			filterNames.add("原图");//1
			filterNames.add("增亮");//2
			filterNames.add("增强并锐化");
			filterNames.add("黑白");
			filterNames.add("灰度");
		} else {
			filterNames.add("自动");//0
			filterNames.add("原图");//1
			filterNames.add("增亮");//2
			filterNames.add("增强并锐化");
			filterNames.add("灰度");
			filterNames.add("黑白");

			// the first thumbnail takes the sixth slot and is dropped from the front
			bitmaps.set(5, bitmaps.get(0));
			// Traced with seven bitmaps b0 to b6: the set gives b0 b1 b2 b3 b4 b0 b6, and the
			// remove leaves b1 b2 b3 b4 b0 b6, so the fifth label gets b0 and b5 is dropped. The
			// set needs at least six bitmaps in the list, or it throws IndexOutOfBoundsException.
			bitmaps.remove(0);
		}
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		FilterViewHolder filterHolder = (FilterViewHolder) holder;
		filterHolder.nameView.setText(filterNames.get(position));
		filterHolder.thumbView.setImageBitmap(bitmaps.get(position));
	}

	public void setClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(v);
		}
	}

	public interface OnFilterClickListener{
		void onItemClick(View v);
	}

}
