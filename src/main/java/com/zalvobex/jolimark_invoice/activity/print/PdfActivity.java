/*
 * Shows the PDF whose path arrives in the filePath extra and lets the user return a page range to
 * print. The viewer library reports the page count through loadComplete and the zero-based visible
 * page through onPageChanged, and both values are kept in fields. The current-page button returns
 * that page as both start and end. The range button first checks the typed pages against the page
 * count. Either button puts the pages as text under print_ksy and print_jsy with RESULT_OK and
 * closes the screen.
 */
package com.zalvobex.jolimark_invoice.activity.print;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.Contracts;
import com.zalvobex.jolimark_invoice.base2.DefaultPresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;

import java.io.File;

/*
    功能描述：打印PDF
 */

public class PdfActivity extends BaseMvpActivity implements Contracts.ViewContractBridge, OnLoadCompleteListener, OnPageChangeListener {

    /**
     * Hold the typed range for the range button; they are read as text and parsed only when that
     * button is pressed.
     */
    private EditText startPageEdit, endPageEdit;
    private PDFView pdfView;
    /**
     * Stays 0 until loadComplete runs, so before the document has loaded any typed page above 0 is
     * rejected as beyond the total.
     */
    private int pageCount = 0;// 总页数
    /**
     * Zero-based index of the page on screen; stays 0 if the user never changes page.
     */
    private int currentPage = 0;

    @Override
    public void loadComplete(int nbPages) {
        pageCount = nbPages;
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        currentPage = page;
        AppUtils.logDebug("page:" + page + "-------------pageCount:" + pageCount);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        pdfView = findViewById(R.id.pdfView);
        startPageEdit = findViewById(R.id.et_start);
        endPageEdit = findViewById(R.id.et_end);
        // Both buttons are handled by this activity's onClick.
        findViewById(R.id.pdf_tv_dq).setOnClickListener(this);
        findViewById(R.id.pdf_tv_xz).setOnClickListener(this);
    }

    protected DefaultPresenter newPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf_real;
    }

    @Override
    protected void initView() {
        // The caller must supply the path under filePath; the document opens on its first page
        // with horizontal swiping and no password.
        String path = getIntent().getStringExtra("filePath");
        File file = new File(path);
        pdfView.fromFile(file).enableSwipe(true)
                .swipeHorizontal(true)
                .enableDoubletap(true)
                .defaultPage(0)
                .onLoad(PdfActivity.this)
                .onPageChange(PdfActivity.this)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .load();

    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.pdf_tv_dq:
                // The library counts pages from 0, so viewing the third page (currentPage 2)
                // returns "3" as both start and end.
                intent.putExtra("print_ksy", "" + (currentPage + 1));
                intent.putExtra("print_jsy", "" + (currentPage + 1));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.pdf_tv_xz:
                String startText = startPageEdit.getText().toString();
                if (TextUtils.isEmpty(startText)) {
                    AppUtils.showToast(this, "请输入开始页");
                    return;
                }
                // Parsing as a double and capping at Integer.MAX_VALUE keeps a huge entry from
                // overflowing the cast: "1e12" becomes 2147483647 and is then rejected as beyond
                // pageCount. A fraction such as "2.5" is truncated to 2 for the checks.
                int startPage = (int) Math.min(Double.parseDouble(startText), Integer.MAX_VALUE);
                if (startPage > pageCount) {
                    AppUtils.showToast(this, "开始页超过文档总页数");
                    return;
                }
                String endText = endPageEdit.getText().toString();
                if (TextUtils.isEmpty(endText)) {
                    AppUtils.showToast(this, "请输入结束页");
                    return;
                }
                int endPage = (int) Math.min(Double.parseDouble(endText), Integer.MAX_VALUE);
                if (endPage > pageCount) {
                    AppUtils.showToast(this, "结束页超过文档总页数");
                    return;
                }

                // Equal values pass, giving a one-page range such as 4 to 4.
                if (startPage > endPage) {
                    AppUtils.showToast(this, "开始页大于结束页数");
                    return;
                }
                if (TextUtils.isEmpty(startText)) {
                    startText = 1 + "";
                }
                if (TextUtils.isEmpty(endText)) {
                    endText = currentPage + "";
                }
                // The caller receives the typed text, not the parsed number.
                intent.putExtra("print_ksy", startText);
                intent.putExtra("print_jsy", endText);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                super.onClick(v);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Builds a cancel result under the ksy and jsy keys and fills blank fields with the whole
        // document, for example 1 and 12 for a twelve-page file.
        Intent intent = new Intent();
        String startText = startPageEdit.getText().toString();
        String endText = endPageEdit.getText().toString();
        if (TextUtils.isEmpty(startText)) {
            startText = 1 + "";
        }
        if (TextUtils.isEmpty(endText)) {
            endText = pageCount + "";
        }

        intent.putExtra("ksy", startText);
        intent.putExtra("jsy", endText);
        setResult(RESULT_CANCELED, intent);
    }
}
