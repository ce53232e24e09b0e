/*
 * Shows a list of image files as square cells, and the first cell is always an add image instead
 * of a file. The adapter never changes the list itself. Clicks on a cell or on its delete mark
 * reach one listener with the cell's position.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.adapter.OnItemClickListener;
import com.zalvobex.jolimark_invoice.base.YMApp;

import java.io.File;
import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<File> files;
    private Context context;
    private OnItemClickListener clickListener;
    private int imageSize;

    public ImageGridAdapter(Context context, List<File> files) {
        this.context = context;
        // 30% of screen width; for example, a screen 1080 px wide gives 324 px cells.
        this.imageSize = (int) (YMApp.screenWidth * 0.3);
        this.files = files;
    }

    @Override
    public int getItemCount() {
        // At most 31 cells: the add cell at 0 plus entries 1 to 30. Entry 0 is never loaded, and
        // entries past 30 are not shown.
        if (files.size() > 31) {
            return 31;
        }
        return files.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_filescan, parent, false);
        return new ImageViewHolder(view, clickListener, imageSize);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ImageViewHolder viewHolder = (ImageViewHolder) holder;
            // Clearing first stops a load still running for this recycled holder from replacing
            // the add image, and the add cell shows no delete mark.
            Glide.clear(viewHolder.imageView);
            viewHolder.imageView.setImageResource(R.drawable.img_tianjia);
            viewHolder.deleteView.setVisibility(View.GONE);
        } else if (position > 0) {
            ImageViewHolder viewHolder = (ImageViewHolder) holder;
            // Every bind reloads the file from disk, so a file edited in place shows its new
            // content.
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(files.get(position))
                    .override(imageSize,imageSize)
                    .signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(System.currentTimeMillis()))) // current time as signature, so a cached image is not reused
                    .into(viewHolder.imageView);
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // The list is shared with the activity, which edits it first; these only notify.
    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        notifyItemRemoved(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    public void insertItems(int start, int count) {
        notifyItemRangeInserted(start, count);
    }

}
