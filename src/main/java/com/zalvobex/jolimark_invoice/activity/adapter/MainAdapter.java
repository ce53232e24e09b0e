/*
 * Shows a list of MainInfo entries in MainViewHolder rows, each with a name and an icon resource.
 * Clicks reach whichever OnItemClickListener was set when each holder was created.
 */
package com.zalvobex.jolimark_invoice.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.adapter.holder.MainViewHolder;
import com.zalvobex.jolimark_invoice.bean.MainInfo;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 要显示的条目
     */
    private List<MainInfo> items;
    private Context context;
    private OnItemClickListener listener;

    public MainAdapter(Context context, List<MainInfo> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates MainViewHolder.
        MainViewHolder holder = (MainViewHolder) viewHolder;
        // Concatenating with an empty string turns a null name into the text "null" instead of
        // passing null.
        holder.nameText.setText(items.get(position).getName()+"");
        holder.iconImage.setImageResource(items.get(position).getUri());
        // The divider shows on even positions and hides on odd ones, e.g. positions 0 and 2 show
        // it, 1 and 3 do not.
        if (position % 2 == 1) {
            holder.dividerImage.setVisibility(View.GONE);
        } else {
            holder.dividerImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pop_main, parent, false);
        return new MainViewHolder(view, listener);
    }

    /**
     * The listener is copied into each holder when it is created, so rows created before this call
     * keep the old one.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
