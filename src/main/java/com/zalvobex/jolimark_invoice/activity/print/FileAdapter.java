/*
 * Supplies ListView rows that describe a list of files: each row shows the file's name,
 * last-modified date and size, formatted by AppUtils, with an icon chosen by file type. getView
 * inflates item_lv_file only when no recycled view is passed in. It caches that view's four
 * children in a FileViewHolder stored as the view's tag, and later calls reuse that holder, so the
 * findViewById lookups run once per row view. The adapter keeps the caller's list reference rather
 * than a copy, so changes to that list show up here once the adapter is told the data changed.
 */
package com.zalvobex.jolimark_invoice.activity.print;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.util.AppUtils;

import java.io.File;
import java.util.List;

public class FileAdapter extends BaseAdapter {
    private Context context;
    private List<File> files;

    /**
     * Holds a row's child views so a recycled row skips the lookups; it is attached with setTag
     * and read back with getTag.
     */
    public class FileViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView date;
        public TextView size;
    }

    public FileAdapter(Context context, List<File> list) {
        this.context = context;
        this.files = list;
    }

    @Override
    public int getCount() {
        return this.files.size();
    }

    @Override
    public Object getItem(int position) {
        return this.files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with a file when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FileViewHolder fileViewHolder;
        if (view == null) {
            fileViewHolder = new FileViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.item_lv_file, null);
            fileViewHolder.icon = view.findViewById(R.id.iv_file);
            fileViewHolder.name = view.findViewById(R.id.tv_fileName);
            fileViewHolder.date = view.findViewById(R.id.tv_file_date);
            fileViewHolder.size = view.findViewById(R.id.tv_file_size);
            view.setTag(fileViewHolder);
        } else {
            fileViewHolder = (FileViewHolder) view.getTag();
        }
        File file = this.files.get(position);
        // A null entry leaves the row's views unchanged.
        if (file != null) {
            String name = file.getName();
            fileViewHolder.name.setText(name);
            fileViewHolder.date.setText(AppUtils.formatDate(file.lastModified()));
            fileViewHolder.size.setText(AppUtils.formatFileSize(file.length()));
            // Directories are checked first; among other files, any name containing "txt"
            // anywhere, such as "notes.txt", gets the text icon, and every other file gets the
            // document icon.
            if (file.isDirectory()) {
                fileViewHolder.icon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.icon_text_files));
            } else if (name.contains("txt")) {
                fileViewHolder.icon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.icon_text_txt));
            } else {
                fileViewHolder.icon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.icon_text_doc));
            }
        }
        return view;
    }
}
