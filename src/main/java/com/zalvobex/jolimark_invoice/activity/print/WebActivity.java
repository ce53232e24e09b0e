/*
 * Shows a preview of the page whose address arrives in the "weburl" intent extra. initView
 * configures the WebView found in initData, so it depends on initData having run first, and then
 * it loads the address. The nested WebClient keeps link navigation inside the WebView. The back
 * key walks back through the WebView's history before leaving the screen, and onDestroy releases
 * the WebView.
 */
package com.zalvobex.jolimark_invoice.activity.print;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.Contracts;
import com.zalvobex.jolimark_invoice.base2.DefaultPresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class WebActivity extends BaseMvpActivity implements Contracts.ViewContractBridge {

    private WebView webView;

    private class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        /**
         * Left empty, so this screen takes no action on load errors.
         */
        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning false lets the WebView load each clicked link itself instead of passing it
            // to another app.
            return false;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_title)).setText("预览");
        this.webView = findViewById(R.id.red_webview);
    }

    protected DefaultPresenter newPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        String weburl = getIntent().getStringExtra("weburl");
        WebSettings settings = this.webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        // When online, normal cache rules apply; when offline, cached copies are used even if they
        // have expired, and the network is tried only when nothing is cached.
        if (AppUtils.isNetworkAvailable(this)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.webView.setWebViewClient(new WebClient());
        this.webView.loadUrl(weburl);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base class runs its own teardown.
        this.webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the WebView has history; any other key, or back on the first
        // page, goes to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }
}
