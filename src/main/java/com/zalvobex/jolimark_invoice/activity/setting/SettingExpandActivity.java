/*
 * Shows a shop page in a WebView when the network is available, and otherwise only a toast. The
 * page address passes through AppUtils.url before loading. JavaScript and UTF-8 default encoding
 * are switched on, and a WebViewClient keeps followed links inside this WebView. All the work
 * happens in initData; initView is empty and the DefaultPresenter only fills the base class hook.
 */
package com.zalvobex.jolimark_invoice.activity.setting;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.Contracts.ViewContractBridge;
import com.zalvobex.jolimark_invoice.base2.DefaultPresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class SettingExpandActivity extends BaseMvpActivity implements ViewContractBridge {
    @Override
    protected void initData(Bundle savedInstanceState) {


        WebView webView = findViewById(R.id.red_webview);
        // The network is checked only once, at creation, and without it the WebView is left empty.
        if (AppUtils.isNetworkAvailable(this)) {
            // 有网络
            webView.loadUrl(AppUtils.url("http://shop.example/index.php?m=book&a=cate&cid=3"));

            // 设置支持JavaScript
            WebSettings webSettings = webView.getSettings();
            if (webSettings != null) {
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");
            }
            webSettings.setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of handing it to an external browser.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                    view.loadUrl(url);
                    return true;
                }
            });
        } else {
            // 没有网络
            AppUtils.showToast(this, "网络断开");
        }
    }

    protected DefaultPresenter newPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_expand;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }
}
