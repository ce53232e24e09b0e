/*
 * Binds a list of FileMyInfo entries to grid cells and keeps each entry's selection flag. The list
 * is held, not copied, and every selection method reads or flips isChoose on its entries,
 * notifying only the rows it touches. Clicks pass through FileViewHolder to listeners set
 * beforehand. getSelectedFiles turns chosen entries into plain files by walking directories with
 * collectFiles.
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
import com.zalvobex.jolimark_invoice.activity.adapter.OnItemLongClickListener;
import com.zalvobex.jolimark_invoice.bean.FileMyInfo;
import com.zalvobex.jolimark_invoice.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FileMyInfo> files;
    private Context context;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * 160 dp in pixels, the square size every thumbnail is loaded at.
     */
    private final int thumbSize;

    public FileListAdapter(Context context, List<FileMyInfo> files) {
        this.context = context;
        this.files = files;
        this.thumbSize = AppUtils.dpToPx(context, 160f);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_myfile, parent, false);
        return new FileViewHolder(view, clickListener, longClickListener);
    }

    /**
     * Returns every regular file under src, depth first in listFiles order, or src alone when it
     * is not a directory. Entries that are neither file nor directory are skipped. For example, a
     * folder holding a.jpg and a subfolder with b.jpg yields both files.
     */
    public List<File> collectFiles(File src) {
        List<File> files = new ArrayList<File>();
        if (src.isDirectory()) {
            for (File f : src.listFiles()) {
                if (f.isDirectory()) {
                    files.addAll(collectFiles(f));
                } else if (f.isFile()) {
                    files.add(f);
                }
            }
        } else {
            files.add(src);
        }

        return files;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileMyInfo info = files.get(position);
        FileViewHolder fileHolder = (FileViewHolder) holder;
        fileHolder.nameView.setText(info.getFile().getName());
        //文件列表
        if (info.getFileType() == 0) {
            // Type 0 entries hold children: the badge shows their count only when it is above one,
            // and the thumbnail is the first child.
            if (info.getChildCount() > 1) {
                fileHolder.sumView.setVisibility(View.VISIBLE);
                fileHolder.sumView.setText(info.getChildCount() + "");
            } else {
                fileHolder.sumView.setVisibility(View.GONE);
            }
            Glide.with(context)
                    .load(info.getFirstChild())
                    .override(thumbSize, thumbSize)
                    .placeholder(R.drawable.icon_tup)
                    .error(R.drawable.icon_tup)
                    .into(fileHolder.thumbView);
        } else {//单文件
            // Other types show the entry's own file and never a badge. Every branch sets the
            // badge, so a recycled cell carries none over.
            fileHolder.sumView.setVisibility(View.GONE);
            Glide.with(context)
                    .load(info.getFile())
                    .override(thumbSize, thumbSize)
                    .placeholder(R.drawable.icon_tup)
                    .error(R.drawable.icon_tup)
                    .into(fileHolder.thumbView);
        }
        // The tick follows isChoose, so toggleSelection and clearSelection only need to notify.
        fileHolder.checkView.setVisibility(info.isChoose() ? View.VISIBLE : View.GONE);
    }

    /**
     * Listeners are read when holders are created, so set them before the list is shown; holders
     * made earlier keep what they had.
     */
    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public void clearSelection() {
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).isChoose()) {
                files.get(i).setChoose(false);
                notifyItemChanged(i);
            }
        }
    }

    public FileMyInfo getItem(int position) {
        return files.get(position);
    }

    /**
     * Returns the chosen entries themselves in list order, so changing them changes the adapter's
     * data.
     */
    public List<FileMyInfo> getSelectedItems() {
        List<FileMyInfo> selected = new ArrayList<FileMyInfo>();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).isChoose()) {
                selected.add(files.get(i));
            }
        }
        return selected;
    }

    /**
     * Chosen entries are expanded with collectFiles, so a chosen directory with three files plus
     * one chosen single file gives four files.
     */
    public List<File> getSelectedFiles() {
        List<File> selected = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).isChoose()) {
                selected.addAll(collectFiles(files.get(i).getFile()));
            }
        }
        return selected;
    }

    /**
     * Flips one entry and redraws only that row.
     */
    public void toggleSelection(int position) {
        boolean chosen = !files.get(position).isChoose();
        files.get(position).setChoose(chosen);
        notifyItemChanged(position);
    }
}
