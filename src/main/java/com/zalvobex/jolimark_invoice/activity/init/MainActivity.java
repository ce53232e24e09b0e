/*
 * Runs the home screen: a two-column grid of six print and service entries, a printer status strip
 * (name, state icon, ink level) and a user menu, all driven by a SearchPresenter that reports back
 * through the SearchView callbacks. The login type read from the presenter on each resume picks
 * the mode. Type 2 loads printer info and, on Wi-Fi, searches for local printers, offering a
 * switch dialog when one is found. Types 1 and 4 use a socket that is opened on connectivity
 * changes and cleaned up on destroy. Login and device choice return through request code 1, which
 * re-reads the login type.
 */
package com.zalvobex.jolimark_invoice.activity.init;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.adapter.MainAdapter;
import com.zalvobex.jolimark_invoice.activity.adapter.OnItemClickListener;
import com.zalvobex.jolimark_invoice.activity.init.printer.SearchContract;
import com.zalvobex.jolimark_invoice.activity.init.printer.SearchPresenter;
import com.zalvobex.jolimark_invoice.activity.print.PrintBuyWebActivity;
import com.zalvobex.jolimark_invoice.activity.print.PrintDPActivity;
import com.zalvobex.jolimark_invoice.activity.print.PrintDocumentActivity;
import com.zalvobex.jolimark_invoice.activity.print.PrintImgActivity;
import com.zalvobex.jolimark_invoice.activity.print.PrintWebActivity;
import com.zalvobex.jolimark_invoice.activity.print.scan.CaptureActivity;
import com.zalvobex.jolimark_invoice.activity.setting.SettingActivity;
import com.zalvobex.jolimark_invoice.base.BaseActivity;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.MainInfo;
import com.zalvobex.jolimark_invoice.device.HintDialog;
import com.zalvobex.jolimark_invoice.device.UserPopup;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.ImageUtils;
import com.zalvobex.jolimark_invoice.util.PrintMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends BaseMvpActivity implements OnItemClickListener, SearchContract.SearchView {
     /**
      * Rebuilt on every refreshUserMenu call, so it always reflects the token and phone stored at
      * that moment.
      */
     private UserPopup menuPopup;
     private RecyclerView recyclerView;
     private TextView printNameText;
     private TextView stateText;
     private ImageView stateIcon;
     private TextView inkText;
     private TextView cancelText;
     /**
      * Registered in initView and unregistered in onDestroy; it lives exactly as long as the
      * activity.
      */
     private NetworkReceiver networkReceiver;
     /**
      * Network type name seen by the receiver, set only while loginType is 2; onResume starts a
      * search only if it equals "WIFI" ignoring case.
      */
     private String connectionType;
     /**
      * Mode copied from the presenter on resume and after login, and overwritten locally by
      * onConnectionChanged (2) and showInitSuccess (4); 1 and 4 select the socket path, 2 the
      * search path.
      */
     private int loginType;
     private HintDialog confirmDialog;
     /**
      * Set only by showStatus (status -1) and cleared by showLocalStatus; gates the print entries in
      * startPrintActivity.
      */
     private boolean offline = false;
     /**
      * Time of the last back press that showed the exit hint; 0 guarantees the first press only
      * shows the hint.
      */
     private long lastBackTime = 0L;
     /**
      * Shared bundle reassigned before each launch that uses it, so no extras leak from one launch
      * into the next.
      */
     Bundle extras;

     /**
      * Inner class so it can read loginType and call the presenter of the enclosing activity.
      */
     public class NetworkReceiver extends BroadcastReceiver {
         public NetworkReceiver() {
         }

         @Override
         public void onReceive(Context context, Intent intent) {
             NetworkInfo networkInfo;
             String action = intent.getAction();
             // Wi-Fi state broadcasts are registered but ignored; only connectivity changes with a
             // connected network go on to act.
             if ("android.net.wifi.STATE_CHANGE".equals(action)) {
                 return;
             }
             // Broadcasts without a networkInfo extra, or with a disconnected network, are
             // ignored, so losing the network triggers nothing here.
             if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action) && (networkInfo = intent.getParcelableExtra("networkInfo")) != null && networkInfo.isConnected()) {
                 // Type 2 records the network type and searches only when it is Wi-Fi, e.g. a
                 // "MOBILE" connection updates connectionType but starts no search; types 1 and 4
                 // reopen the socket on any connected network.
                 if (MainActivity.this.loginType == 2) {
                     MainActivity.this.connectionType = networkInfo.getTypeName();
                     if (MainActivity.this.connectionType.equalsIgnoreCase("WIFI")) {
                         ((SearchPresenter) MainActivity.this.getPresenter()).startSearch();
                     }
                 } else if (MainActivity.this.loginType == 1 || MainActivity.this.loginType == 4) {
                     ((SearchPresenter) MainActivity.this.getPresenter()).initSocket();
                 }
             }
         }
     }

     /**
      * Connectivity broadcasts usually arrive soon after registration, so the matching mode action
      * can run right after initView.
      */
     private void registerNetworkReceiver() {
         this.networkReceiver = new NetworkReceiver();
         IntentFilter intentFilter = new IntentFilter();
         intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
         intentFilter.addAction("android.net.wifi.STATE_CHANGE");
         registerReceiver(this.networkReceiver, intentFilter);
     }

     /**
      * Shows "未登录" by default; the stored phone replaces it only when both the access token and
      * that phone value are non-empty.
      */
     private void refreshUserMenu() {
         String accessToken = ((SearchPresenter) getPresenter()).getAccessToken();
         this.menuPopup = new UserPopup(this);
         this.menuPopup.setPhone("未登录");
         // The popup reports its logout click to this activity, and onClick handles it under
         // tv_zfb.
         this.menuPopup.setLogoutListener(this);
         if (!TextUtils.isEmpty(accessToken)) {
             String mobileLog = ((SearchPresenter) getPresenter()).getMobileLog();
             if (!TextUtils.isEmpty(mobileLog)) {
                 this.menuPopup.setPhone(mobileLog);
             }
         }
     }

     /**
      * Status -1 marks the printer offline, which blocks the image, document and web entries in
      * startPrintActivity. Any other status is treated as online, and the ink value is shown as a
      * percent.
      */
     @Override
     public void showStatus(int status, int cartridge) {
         this.stateText.setText(PrintMessages.printerStatusMessage(status));
         this.inkText.setText("墨盒剩余" + cartridge + "%");
         // Warns at 10 percent or below, e.g. cartridge 10 shows "墨盒剩余10%" and the toast, while 11
         // shows only the text.
         if (cartridge <= 10) {
             AppUtils.showToast(this, "打印机的剩余墨量不多，赶紧去购买耗材吧？");
         }
         this.cancelText.setVisibility(View.GONE);
         this.offline = status == -1;
         if (status == -1) {
             this.stateIcon.setImageResource(R.drawable.icon_bs_lx);
         } else {
             this.stateIcon.setImageResource(R.drawable.icon_bs_yc);
         }
     }

     /**
      * initView and the status callbacks use these views, so they must be bound before either
      * runs.
      */
     @Override
     protected void initData(Bundle savedInstanceState) {
         this.stateIcon = findViewById(R.id.iv_type);
         this.printNameText = findViewById(R.id.tv_print_name);
         this.stateText = findViewById(R.id.tv_state);
         this.inkText = findViewById(R.id.tv_ml);
         this.cancelText = findViewById(R.id.tv_cancel);
         this.recyclerView = findViewById(R.id.main_recycler);
     }

     /**
      * Only entries 0 to 2 pass through here; card, e-invoice and consumables open regardless of
      * the offline flag.
      */
     public void startPrintActivity(Class<?> cls) {
         if (!this.offline) {
             AppUtils.startActivity(this, cls);
         } else {
             AppUtils.showToast(this, "打印机已离线,请选择其他打印设备");
         }
     }

     /**
      * The card data string is forwarded unchanged under the key "data".
      */
     @Override
     public void showInvoiceCards(String cardItems) {
         this.extras = new Bundle();
         this.extras.putString("data", cardItems);
         AppUtils.startActivity(this, PrintDPActivity.class, this.extras);
     }

     /**
      * The base class decides first; the error toast appears only when it leaves the denial
      * unhandled.
      */
     @Override
     public boolean onPermissionsDenied(int requestCode, List perms) {
         boolean handled = super.onPermissionsDenied(requestCode, perms);
         if (!handled) {
             AppUtils.showErrorToast(this, "权限申请失败，扫描复印功能无法使用");
         }
         return handled;
     }

     /**
      * A lost connection sends the user back to device search and closes this screen. A restored
      * one switches to mode 2 and reloads printer info.
      */
     @Override
     public void onConnectionChanged(boolean isConnected) {
         if (!isConnected) {
             AppUtils.showToast(this, "连接已断开，请检查网络是否正常");
             AppUtils.startActivity(this, SearchDevActivity.class);
             finish();
             return;
         }
         this.stateIcon.setImageResource(R.drawable.icon_bs_yc);
         this.loginType = 2;
         ((SearchPresenter) getPresenter()).loadPrinterInfo();
     }

     /**
      * Positions follow buildMainItems order. 0, 1 and 2 go through the offline gate, 3 needs the
      * camera permission before opening the scanner, 4 asks the presenter for a token, and 5 opens
      * the consumables page; e.g. position 5 opens the consumables page even when offline, and any
      * other value does nothing.
      */
     @Override
     public void onItemClick(View view, int position) {
         Class<?> cls;
         if (position != 3) {
             if (position != 4) {
                 if (position != 5) {
                     switch (position) {
                         case 0:
                             cls = PrintImgActivity.class;
                             break;
                         case 1:
                             cls = PrintDocumentActivity.class;
                             break;
                         case 2:
                             cls = PrintWebActivity.class;
                             break;
                         default:
                             return;
                     }
                     startPrintActivity(cls);
                     return;
                 }
                 AppUtils.startActivity(this, PrintBuyWebActivity.class);
                 return;
             }
             ((SearchPresenter) getPresenter()).requestWxToken();
             return;
         }
         // The scanner starts only after the camera permission is granted; a denial falls through
         // to onPermissionsDenied.
         checkPermissionsThen(new BaseActivity.PermissionGrantCallback() {
             @Override
             public void onGranted() {
                 Bundle bundle = new Bundle();
                 // type_print 0 is passed to the scanner screen as a plain mode value.
                 bundle.putInt("type_print", 0);
                 AppUtils.startActivity(MainActivity.this, CaptureActivity.class, bundle);
             }
         }, R.string.permiss_tip, "android.permission.CAMERA");
     }

     /**
      * A locally reported printer always counts as online, even if an earlier remote status marked
      * it offline.
      */
     @Override
     public void showLocalStatus(int status) {
         this.offline = false;
         this.stateText.setText(PrintMessages.printerStatusMessage(status));
         this.stateIcon.setImageResource(R.drawable.icon_bs_bd);
         this.cancelText.setVisibility(View.GONE);
     }

     /**
      * Same 10 percent threshold and text as showStatus, without touching the state icon.
      */
     @Override
     public void showInk(int ink) {
         this.inkText.setText("墨盒剩余" + ink + "%");
         if (ink <= 10) {
             AppUtils.showToast(this, "打印机的剩余墨量不多，赶紧去购买耗材吧？");
         }
     }

     /**
      * Leaves for CodeActivity with fhtype 4 and closes this screen, the same target as fhtype 2
      * in onNewIntent.
      */
     @Override
     public void navigateToMain() {
         Bundle bundle = new Bundle();
         bundle.putInt("fhtype", 4);
         AppUtils.startActivity(this, CodeActivity.class, bundle);
         finish();
     }

     /**
      * The other methods cast getPresenter() to SearchPresenter, so the presenter must stay this
      * type.
      */
     protected SearchPresenter newPresenter() {
         return new SearchPresenter(this);
     }

     @Override
     public int getLayoutId() {
         return R.layout.activity_main;
     }

     @Override
     protected void initView() {
         // Two columns, vertical, not reversed.
         GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
         this.recyclerView.setLayoutManager(gridLayoutManager);
         MainAdapter mainAdapter = new MainAdapter(this, buildMainItems());
         mainAdapter.setOnItemClickListener(this);
         this.recyclerView.setAdapter(mainAdapter);
         this.confirmDialog = new HintDialog(this);
         this.confirmDialog.setText("检测到本地无线网存在打印机，是否切换？");
         this.confirmDialog.setConfirmClickListener(this);
         registerNetworkReceiver();
         ((SearchPresenter) getPresenter()).checkAppVersion();
     }

     /**
      * The order here fixes the positions that onItemClick switches on; inserting or reordering
      * items shifts those handlers.
      */
     public ArrayList<MainInfo> buildMainItems() {
         ArrayList<MainInfo> arrayList = new ArrayList<>();
         arrayList.add(new MainInfo(getResources().getString(R.string.print_img), ImageUtils.getDrawableId(this, "icon_tup")));
         arrayList.add(new MainInfo(getResources().getString(R.string.print_text), ImageUtils.getDrawableId(this, "icon_wenan")));
         arrayList.add(new MainInfo(getResources().getString(R.string.print_web), ImageUtils.getDrawableId(this, "icon_wangye")));
         arrayList.add(new MainInfo(getResources().getString(R.string.print_card), ImageUtils.getDrawableId(this, "icon_card")));
         arrayList.add(new MainInfo(getResources().getString(R.string.print_dianpiao), ImageUtils.getDrawableId(this, "icon_dianpiao")));
         arrayList.add(new MainInfo(getResources().getString(R.string.print_consumable), ImageUtils.getDrawableId(this, "icon_gmhc")));
         return arrayList;
     }

     @Override
     protected BasePresenter createPresenter() {
         return newPresenter();
     }

     /**
      * Sends the user to login with no extras and closes the home screen.
      */
     @Override
     public void navigateToHome() {
         AppUtils.startActivity(this, LoginActivity.class);
         finish();
     }

     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         // Request code 1 is used by both the device chooser and login. The old TCP link is
         // closed before the login type is re-read, and only state 1 reopens a socket.
         if (resultCode == RESULT_OK && requestCode == 1) {
             ((SearchPresenter) getPresenter()).closeTcpConnection();
             // Read from the presenter so the result of the new login replaces the old mode.
             this.loginType = ((SearchPresenter) getPresenter()).getLoginType();
             refreshUserMenu();
             if (this.loginType == 1) {
                 ((SearchPresenter) getPresenter()).initSocket();
             }
         }
     }

     /**
      * Needs two presses within 2000 ms to exit: a press at 10,000 ms shows the hint, a second at
      * 11,500 ms (1,500 ms later) finishes, and one at 12,500 ms would only show the hint again.
      */
     @Override
     public void onBackPressed() {
         if (System.currentTimeMillis() - this.lastBackTime > 2000) {
             AppUtils.showToast(this, "再按一次退出");
             this.lastBackTime = System.currentTimeMillis();
             return;
         }
         finish();
     }

     /**
      * Handles the switch dialog, the device chooser, settings, and the user menu buttons;
      * tv_cancel and unknown ids do nothing.
      */
     @Override
     public void onClick(View view) {
         Bundle bundle;
         int id = view.getId();
         // Confirming the dialog raised by showPrinterFound connects to the printer that was
         // found.
         if (id == R.id.bt_confirm) {
             this.confirmDialog.dismiss();
             ((SearchPresenter) getPresenter()).connectDevice();
         } else if (id == R.id.re_choose) {
             // fhtype 2 tells the search screen where it was opened from; its result arrives in
             // onActivityResult under code 1.
             Bundle searchExtras = new Bundle();
             searchExtras.putInt("fhtype", 2);
             AppUtils.startActivityForResult(this, SearchDevActivity.class, 1, searchExtras);
         } else if (id != R.id.tv_cancel) {
             // tv_zfb logs out when a token exists and otherwise opens login; ib_yh toggles the
             // menu when a token exists and otherwise opens login.
             if (id != R.id.tv_zfb) {
                 switch (id) {
                     case R.id.ib_set:
                         AppUtils.startActivity(this, SettingActivity.class);
                         return;
                     case R.id.ib_yh:
                         // With a token the user icon toggles the popup. Without one, it falls
                         // through to open login.
                         if (!TextUtils.isEmpty(((SearchPresenter) getPresenter()).getAccessToken())) {
                             if (this.menuPopup.isShowing()) {
                                 this.menuPopup.dismiss();
                                 return;
                             } else {
                                 this.menuPopup.showAsDropDown(view, 25, 0);
                                 return;
                             }
                         }
                         this.extras = new Bundle();
                         bundle = this.extras;
                         break;
                     default:
                         return;
                 }
             } else {
                 // The popup is dismissed first, so it is never left open over the login screen or
                 // during logout.
                 this.menuPopup.dismiss();
                 if (!TextUtils.isEmpty(((SearchPresenter) getPresenter()).getAccessToken())) {
                     ((SearchPresenter) getPresenter()).logout();
                     return;
                 }
                 bundle = new Bundle();
             }
             // Both login paths use login_zt 1 and request code 1, so onActivityResult re-reads
             // the login type when login succeeds.
             bundle.putInt("login_zt", 1);
             AppUtils.startActivityForResult(this, LoginActivity.class, 1, bundle);
         }
     }

     /**
      * Socket cleanup runs only in modes 1 and 4, before the base teardown, while the presenter is
      * still in use.
      */
     @Override
     protected void onDestroy() {
         if (this.loginType == 1 || this.loginType == 4) {
             ((SearchPresenter) getPresenter()).onDestroyCleanup();
         }
         super.onDestroy();
         // Matches the registration in initView; every created activity registers exactly once.
         unregisterReceiver(this.networkReceiver);
         if (this.menuPopup.isShowing()) {
             this.menuPopup.dismiss();
         }
     }

     /**
      * Redirects based on fhtype: 1 opens login with login_zt 3, 2 opens CodeActivity with fhtype
      * 4, and 3, 4 or 5 open device search. Any redirect closes this screen, and other values,
      * including a missing extra (0), keep it open.
      */
     @Override
     protected void onNewIntent(Intent intent) {
         super.onNewIntent(intent);
         int fromType = intent.getIntExtra("fhtype", 0);
         Class<?> cls;
         if (fromType == 1) {
             this.extras = new Bundle();
             this.extras.putInt("login_zt", 3);
             cls = LoginActivity.class;
             AppUtils.startActivity(this, cls, this.extras);
         } else if (fromType != 2) {
             if (fromType != 3 && fromType != 4 && fromType != 5) {
                 return;
             }
             AppUtils.startActivity(this, SearchDevActivity.class);
         } else {
             this.extras = new Bundle();
             this.extras.putInt("fhtype", 4);
             cls = CodeActivity.class;
             AppUtils.startActivity(this, cls, this.extras);
         }
         finish();
     }

     /**
      * Stops any running printer search while the screen is not in the foreground; onResume
      * restarts it when needed.
      */
     @Override
     protected void onPause() {
         super.onPause();
         ((SearchPresenter) getPresenter()).stopSearch();
     }

     /**
      * The mode is re-read on every resume, so changes made on other screens take effect when the
      * user returns.
      */
     @Override
     protected void onResume() {
         super.onResume();
         this.loginType = ((SearchPresenter) getPresenter()).getLoginType();
         if (this.loginType == 2) {
             ((SearchPresenter) getPresenter()).loadPrinterInfo();
             this.stateIcon.setImageResource(R.drawable.icon_bs_yc);
             // connectionType is set only by the receiver, so until a Wi-Fi connection has been
             // seen no search starts here.
             if (!TextUtils.isEmpty(this.connectionType) && this.connectionType.equalsIgnoreCase("WIFI") && this.loginType == 2) {
                 ((SearchPresenter) getPresenter()).startSearch();
             }
         } else {
             // All modes other than 2 show the local icon and ask for ink status instead of
             // printer info.
             this.stateIcon.setImageResource(R.drawable.icon_bs_bd);
             ((SearchPresenter) getPresenter()).requestInkStatus();
         }
         // The printer name and user menu are refreshed in every mode.
         this.printNameText.setText(((SearchPresenter) getPresenter()).getName());
         refreshUserMenu();
     }

     @Override
     public void showLoggedOut() {
         Bundle bundle = new Bundle();
         bundle.putInt("login_zt", 1);
         AppUtils.startActivity(this, LoginActivity.class, bundle);
         finish();
     }

     /**
      * Offered only in mode 2, and never while the dialog is already showing, so repeated finds do
      * not stack dialogs.
      */
     @Override
     public void showPrinterFound() {
         if (this.loginType == 2 && !this.confirmDialog.isShowing()) {
             this.confirmDialog.show();
         }
     }

     /**
      * Switches to mode 4, which later makes connectivity changes reopen the socket and destroy
      * run the cleanup.
      */
     @Override
     public void showInitSuccess() {
         this.stateIcon.setImageResource(R.drawable.icon_bs_bd);
         this.loginType = 4;
     }

     /**
      * Opens CodeActivity with fhtype 3 and keeps this screen open, unlike navigateToMain.
      */
     @Override
     public void showNoAuth() {
         this.extras = new Bundle();
         this.extras.putInt("fhtype", 3);
         AppUtils.startActivity(this, CodeActivity.class, this.extras);
     }

     /**
      * Chains the e-invoice flow: requestWxToken from entry 4 leads here, and then the card is
      * added.
      */
     @Override
     public void showWxTokenSaved() {
         ((SearchPresenter) getPresenter()).addWxCard();
     }
}
