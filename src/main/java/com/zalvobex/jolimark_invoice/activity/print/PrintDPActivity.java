/*
 * Lists the invoices that the DianPiaoPresenter fetches for the request string passed in the data
 * extra, and sends them to print when the print button is pressed. The presenter owns the invoice
 * list. The adapter draws that list and is refreshed through onInvoicesLoaded. A success toast
 * appears, and the screen closes, either when onPrintSubmitted is called or when showError
 * receives code 0.
 */
package com.zalvobex.jolimark_invoice.activity.print;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.print.adapter.InvoiceAdapter;
import com.zalvobex.jolimark_invoice.activity.print.adapter.SpacingDecoration;
import com.zalvobex.jolimark_invoice.activity.print.cloud.DianPiaoPresenter;
import com.zalvobex.jolimark_invoice.activity.print.cloud.WxContract.DianPiaoView;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.PrintMessages;

public class PrintDPActivity extends BaseMvpActivity implements DianPiaoView {
    InvoiceAdapter adapter;

    protected DianPiaoPresenter newPresenter() {
        return new DianPiaoPresenter(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_print_dianpiao;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        RecyclerView recyclerView = findViewById(R.id.recylerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 10 dp converted to pixels for the screen density becomes the gap between rows.
        final int spacing = AppUtils.dpToPx(getResources(), 10);
        recyclerView.addItemDecoration(new SpacingDecoration(spacing));
        // The adapter is given the presenter's list, so onInvoicesLoaded can only show what the
        // presenter has put into that same list.
        adapter = new InvoiceAdapter(this, ((DianPiaoPresenter) getPresenter()).getInvoices());
        recyclerView.setAdapter(adapter);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bt_print:
                ((DianPiaoPresenter) getPresenter()).printInvoices();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Invoices are requested again with the same data extra once the presenter reports a token,
     * besides the request made in initView.
     */
    @Override
    public void onTokenReady() {
        ((DianPiaoPresenter) getPresenter()).requestInvoices(getIntent().getStringExtra("data"));
    }

    @Override
    public void showError(int error) {
        // Code 0 is handled as a successful submission; any other code is turned into text by
        // PrintMessages.downloadErrorText and the screen stays open.
        if (error == 0) {
            AppUtils.showToast(this, "打印任务添加成功");
            finish();
        } else AppUtils.showToast(this, PrintMessages.downloadErrorText(error));

    }


    @Override
    public void onPrintSubmitted() {
        AppUtils.showToast(this, "远程打印任务添加成功");
        finish();
    }

    @Override
    public void onInvoicesLoaded() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        ((DianPiaoPresenter) getPresenter()).requestInvoices(getIntent().getStringExtra("data"));
    }
}
