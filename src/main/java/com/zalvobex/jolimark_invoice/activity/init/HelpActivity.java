/*
 * Shows help pages in a WebView. initView loads one of two pages, chosen by whether the "wifiurl"
 * extra is empty, and then attaches two clients. The WebViewClient shows the progress bar while a
 * page loads and hides it when loading ends, and the WebChromeClient copies load progress into the
 * bar and turns page alerts into native dialogs. Back, from the key or from ib_back, walks the
 * WebView history first and closes the activity only when there is no history left.
 */
package com.zalvobex.jolimark_invoice.activity.init;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.init.printer.PrinterInfoContract;
import com.zalvobex.jolimark_invoice.activity.init.printer.SavePrinterPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class HelpActivity extends BaseMvpActivity implements PrinterInfoContract.PrinterInfoView {

    ProgressBar progressBar;
    WebView webView;

    /**
     * Turns the progress bar on when a page starts and off when it finishes; returning true for
     * the one listed URL stops that load after the toast, and every other URL goes to the default
     * handling.
     */
    private WebViewClient pageClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("webhelp", "拦截url:" + url);
            if (url.equals("http://www.google.com/")) {
                Toast.makeText(HelpActivity.this, "国内不能访问google,拦截该url", Toast.LENGTH_LONG).show();
                return true;//表示我已经处理过了
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {

        // Confirms the alert as soon as the dialog is shown, so page script continues without
        // waiting for the user; returning true keeps the WebView from showing its own dialog.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message).setPositiveButton("确定", null);
            b.setCancelable(false);
            b.create().show();
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        webView = findViewById(R.id.webview_syzn);
        progressBar = findViewById(R.id.progressbar);
    }

    /**
     * Only writes the message to the log; the annotation lets page script call it when this object
     * is exposed to the WebView.
     */
    @JavascriptInterface
    public void getClient(String message) {
        Log.i("webhelp", "html调用客户端:" + message);
    }

    protected SavePrinterPresenter newPresenter() {
        return new SavePrinterPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void initView() {
        loadHelpPage();
    }

    public void loadHelpPage() {
        String wifiurl = getIntent().getStringExtra("wifiurl");
        // Only whether the extra is empty matters; a non-empty value of any kind selects the
        // detail page.
        if (!TextUtils.isEmpty(wifiurl)) {
            webView.loadUrl(AppUtils.url("http://invoice.example/appweb/useHelpDetail.html?index=13"));
        } else {
            webView.loadUrl(AppUtils.url("http://invoice.example/appweb/useHelp.html"));
        }
        webView.setWebChromeClient(chromeClient);// 设置WebChromeClient类
        webView.setWebViewClient(pageClient);// 设置WebViewClient类
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on for page alerts and script calls, and LOAD_NO_CACHE fetches each
        // page from the network instead of the cache.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        webView = null;
    }

    /**
     * Handles BACK only while there is history; other keys, and BACK with no history, go to the
     * default, which closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("webhelp", "是否有上一个页面:" + webView.canGoBack());
        if (webView.canGoBack()
                && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();//返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
