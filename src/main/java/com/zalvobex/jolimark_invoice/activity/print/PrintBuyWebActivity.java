/*
 * Opens a fixed store page in a WebView when the device reports a network connection and otherwise
 * shows a network-down toast. The default presenter adds no behaviour of its own.
 */
package com.zalvobex.jolimark_invoice.activity.print;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.Contracts;
import com.zalvobex.jolimark_invoice.base2.DefaultPresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class PrintBuyWebActivity extends BaseMvpActivity implements Contracts.ViewContractBridge {

    @Override
    protected void initData(Bundle savedInstanceState) {
        WebView webView = findViewById(R.id.red_webview);
        // With no connection nothing is loaded and the view stays blank.
        if (AppUtils.isNetworkConnected(this)) {
            webView.loadUrl("http://mall.store.example/index.php?m=book&a=cate&cid=3");
            WebSettings webSettings = webView.getSettings();
            if (webSettings != null) {
                webSettings.setJavaScriptEnabled(true);//支持js
                webSettings.setDefaultTextEncodingName("utf-8");

            }


            // Loading the URL in the same view and returning true keeps followed links inside this
            // WebView instead of passing them to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {//凡是点击页面内的大部分链接都会回调这个方法
                    view.loadUrl(url);
                    return true;
                }

            });
        } else {
            AppUtils.showToast(this, "网络断开");
        }
    }


    @Override
    protected void initView() {

    }


    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }


    protected DefaultPresenter newPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }
}
