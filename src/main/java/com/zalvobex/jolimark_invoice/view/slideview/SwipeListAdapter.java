/*
 * Adapts a list of UserPrintInfo.UserInfo to rows built in code, each with two equal-width text
 * columns for Account and UserAlias and a delete button that only the row at openPosition shows.
 * setOpenPosition stores the open row and redraws the list. A delete tap first closes every row,
 * then passes the row's position to the presenter. The adapter keeps the list reference it is
 * given rather than a copy, so changes the owner makes to that list appear after the next
 * notifyDataSetChanged.
 */
package com.zalvobex.jolimark_invoice.view.slideview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.activity.setting.print.printsettings.BindUserPresenter;
import com.zalvobex.jolimark_invoice.bean.UserPrintInfo;

import java.util.ArrayList;

/**
 * Rows of the printer's bound users for CustomSwipeListView: account and alias, and a delete button
 * on the row swiped open. Delete hands the row's position to BindUserPresenter.deleteUser, which
 * refuses administrators and removes the row when the server confirms.
 */
public class SwipeListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<UserPrintInfo.UserInfo> users;
    private final BindUserPresenter presenter;
    /**
     * Position of the single row whose delete button is visible. INVALID_POSITION (-1) means no
     * row is open, so at most one row is ever open.
     */
    private int openPosition = AdapterView.INVALID_POSITION;

    public SwipeListAdapter(Context context, ArrayList<UserPrintInfo.UserInfo> users, BindUserPresenter presenter) {
        this.context = context;
        this.users = users;
        this.presenter = presenter;
    }

    /**
     * INVALID_POSITION closes every row.
     */
    public void setOpenPosition(int position) {
        openPosition = position;
        // Rebinds every visible row, so the previously open row hides its button and the new one
        // shows it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a deletion and are not stable.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // Rows are recycled. A row is built only when the list has none to reuse, and its three
        // views are kept in a RowHolder tag so rebinding needs no lookups.
        if (convertView == null) {
            holder = new RowHolder();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Converts 12dp to pixels for the current density, for example 24 px at density 2.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            holder.accountText = new TextView(context);
            // A width of 0 with weight 1 on both text views splits the space the button leaves
            // equally between account and alias.
            row.addView(holder.accountText, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.aliasText = new TextView(context);
            row.addView(holder.aliasText, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.deleteButton = new Button(context);
            holder.deleteButton.setText("删除");
            // A focusable button inside a row would take the row's own clicks away.
            holder.deleteButton.setFocusable(false);
            row.addView(holder.deleteButton, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        // Every bind resets the texts, the button visibility and the listener, because a recycled
        // row still carries the values of the position it showed before.
        UserPrintInfo.UserInfo user = users.get(position);
        holder.accountText.setText(user.Account);
        holder.aliasText.setText(user.UserAlias);
        holder.deleteButton.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
        // A new listener on each bind captures this position. Keeping the recycled row's old
        // listener would delete the user shown there before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first hides the button whether or not the presenter goes on to remove
                // the user.
                setOpenPosition(AdapterView.INVALID_POSITION);
                presenter.deleteUser(position);
            }
        });
        return convertView;
    }

    private static class RowHolder {
        TextView accountText;
        TextView aliasText;
        Button deleteButton;
    }
}
