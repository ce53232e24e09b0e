/*
 * Fills a RecyclerView with invoice records. Each list_item_fp row shows the payee, the billing
 * time formatted by AppUtils, the fee converted from cents to yuan by formatFee, and the title;
 * the last three are read from the record's user info. onCreateViewHolder always builds an
 * InvoiceViewHolder, which onBindViewHolder relies on when it casts. A holder's onClick forwards
 * the tapped view and its adapter position to the adapter's listener only when one is present.
 */
package com.zalvobex.jolimark_invoice.activity.print.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.bean.WXFPInfo;
import com.zalvobex.jolimark_invoice.util.AppUtils;

import java.math.BigDecimal;
import java.util.List;

public class InvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<WXFPInfo> items;
    private OnItemClickListener listener;

    /**
     * Callback for a tapped row; the position is the holder's adapter position at the moment of
     * the click.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView company;
        TextView payee;
        TextView billingDate;
        TextView money;

        public InvoiceViewHolder(View view) {
            super(view);
            this.payee = view.findViewById(R.id.tv_name);
            this.billingDate = view.findViewById(R.id.tv_date);
            this.money = view.findViewById(R.id.tv_money);
            this.company = view.findViewById(R.id.tv_company);
        }

        @Override
        public void onClick(View view) {
            if (InvoiceAdapter.this.listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the list is
                // being updated, and that value is passed on unchanged.
                InvoiceAdapter.this.listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public InvoiceAdapter(Context context, List<WXFPInfo> list) {
        this.items = list;
        this.context = context;
    }

    // Converts an amount in cents to a yuan string with two decimals.
    public static String formatFee(int fee) {
        // An int divided by 100 always has at most two decimals, so the half-up rounding
        // never changes a digit. For example, 12345 gives "123.45", 5 gives "0.05" and -150 gives
        // "-1.50".
        return new BigDecimal(fee).divide(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against parent without being attached, so it gets layout parameters
        // from the RecyclerView, which attaches the row itself.
        return new InvoiceViewHolder(LayoutInflater.from(this.context).inflate(R.layout.list_item_fp, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WXFPInfo invoice = this.items.get(position);
        // The cast holds because onCreateViewHolder only ever creates InvoiceViewHolder.
        InvoiceViewHolder viewHolder = (InvoiceViewHolder) holder;
        viewHolder.payee.setText(invoice.getPayee());
        // getUser_info() must not return null, since the date, fee and title are all read from it.
        viewHolder.billingDate.setText("开票时间：" + AppUtils.formatTime(invoice.getUser_info().getBilling_time()));
        viewHolder.money.setText("¥ " + formatFee(invoice.getUser_info().getFee()));
        viewHolder.company.setText(invoice.getUser_info().getTitle());
    }
}
