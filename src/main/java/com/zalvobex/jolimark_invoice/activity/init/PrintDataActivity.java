/*
 * Shows a printing data report for one device in a WebView, taking the device id from the "jqbh"
 * intent extra and building the report address from it. The page runs with JavaScript, no cache
 * and zoom enabled. A progress bar follows loading, JavaScript alerts become native dialogs, and
 * the back key steps through web history before leaving the screen.
 */
package com.zalvobex.jolimark_invoice.activity.init;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.Contracts;
import com.zalvobex.jolimark_invoice.base2.DefaultPresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;

/**
 * 打印数据报表：
 */
public class PrintDataActivity extends BaseMvpActivity implements Contracts.ViewContractBridge {
     TextView titleText;
     WebView webView;
     ProgressBar progressBar;
     private String deviceId;
     private String yinmeiUrl;
     private String jolimarkUrl;
     /**
      * The progress bar is shown when a page starts and hidden when it finishes, so each
      * navigation inside the report shows it again.
      */
     private WebViewClient webViewClient = new WebViewClient() {
         @Override
         public void onPageFinished(WebView webView, String url) {
             PrintDataActivity.this.progressBar.setVisibility(View.GONE);
         }

         @Override
         public void onPageStarted(WebView webView, String url, Bitmap favicon) {
             PrintDataActivity.this.progressBar.setVisibility(View.VISIBLE);
         }

         @Override
         public boolean shouldOverrideUrlLoading(WebView webView, String url) {
             Log.i("PrintData", "拦截url:" + url);
             // Only this exact address is blocked with a toast; returning true keeps the WebView
             // from loading it, and every other URL uses the default handling.
             if (!url.equals("http://www.google.com/")) {
                 return super.shouldOverrideUrlLoading(webView, url);
             }
             Toast.makeText(PrintDataActivity.this, "国内不能访问google,拦截该url", Toast.LENGTH_LONG).show();
             return true;
         }
     };
     private WebChromeClient chromeClient = new WebChromeClient() {
         @Override
         public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
             // Shows the alert text in a non-cancelable native dialog whose button only dismisses
             // it.
             AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
             builder.setMessage(message).setPositiveButton("确定", null);
             builder.setCancelable(false);
             builder.create().show();
             // The alert is confirmed at once, so the page script continues without waiting for
             // the dialog; returning true stops the WebView from showing its own.
             jsResult.confirm();
             return true;
         }

         @Override
         public void onProgressChanged(WebView webView, int newProgress) {
             // newProgress runs from 0 to 100 and drives the bar directly.
             PrintDataActivity.this.progressBar.setProgress(newProgress);
         }

         @Override
         public void onReceivedTitle(WebView webView, String title) {
             super.onReceivedTitle(webView, title);
         }
     };
     /**
      * handleMessage ignores every message while this is false.
      */
     private boolean active;
     private Handler handler = new Handler(Looper.getMainLooper()) {
         @Override
         public void handleMessage(Message message) {
             if (!PrintDataActivity.this.active) {
                 return;
             }
             switch (message.what) {
                 default:
                     return;
             }
         }
     };

     /**
      * Loads jolimarkUrl and configures the view's clients and settings in the same call.
      */
     private void loadWebPage() {
         this.webView.loadUrl(this.jolimarkUrl);
         Log.e("数据报表正式地址-", this.jolimarkUrl);
         this.webView.setWebChromeClient(this.chromeClient);
         this.webView.setWebViewClient(this.webViewClient);
         WebSettings settings = this.webView.getSettings();
         settings.setJavaScriptEnabled(true);
         // The report is fetched fresh on every load.
         settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
         settings.setSupportZoom(true);
         settings.setBuiltInZoomControls(true);
     }

     /**
      * initView calls initPage, which uses all three views, so they must be bound first.
      */
     @Override
     protected void initData(Bundle savedInstanceState) {
         this.titleText = findViewById(R.id.tv_title);
         this.webView = findViewById(R.id.webview_syzn);
         this.progressBar = findViewById(R.id.progressbar);
     }

     /**
      * Callable from page script through a JavaScript bridge; it only logs the message it
      * receives.
      */
     @JavascriptInterface
     public void getClient(String message) {
         Log.i("PrintData", "html调用客户端:" + message);
     }

     protected DefaultPresenter newPresenter() {
         return new DefaultPresenter(this);
     }

     @Override
     public int getLayoutId() {
         return R.layout.activity_help;
     }

     @Override
     protected void initView() {
         initPage();
     }

     /**
      * A missing device id becomes the text "null" before encoding, so the address is always
      * built; Uri.encode escapes reserved characters, e.g. a space becomes %20.
      */
     public void initPage() {
         this.titleText.setText("打印数据报表");
         this.deviceId = getIntent().getStringExtra("jqbh");
         String encodedDeviceId = Uri.encode(this.deviceId == null ? "null" : this.deviceId);
         this.yinmeiUrl = "http://invoice-staging.example/dist/html/appEchart.html?device_id=" + encodedDeviceId;
         this.jolimarkUrl = AppUtils.url("http://invoice.example/dist/html/appEchart.html?device_id=" + encodedDeviceId);
         this.progressBar.setVisibility(View.VISIBLE);
         loadWebPage();
     }

     @Override
     protected BasePresenter createPresenter() {
         return newPresenter();
     }

     /**
      * The WebView is destroyed after the base teardown, and the field is cleared so the destroyed
      * view is not used again.
      */
     @Override
     protected void onDestroy() {
         super.onDestroy();
         this.webView.destroy();
         this.webView = null;
     }

     /**
      * Example: Back with web history calls goBack and returns true. Back with no history, or any
      * other key, goes to the default handling.
      */
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
         Log.i("PrintData", "是否有上一个页面:" + this.webView.canGoBack());
         // Back steps through web history first and leaves the screen only when there is none.
         if (!this.webView.canGoBack() || keyCode != KeyEvent.KEYCODE_BACK) {
             return super.onKeyDown(keyCode, keyEvent);
         }
         this.webView.goBack();
         return true;
     }

     @Override
     protected void onStop() {
         super.onStop();
     }
}
