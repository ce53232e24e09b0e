/*
 * Base activity that wires a presenter to the screen and implements the view contract with one
 * LoadingDialog and navigation to MainActivity. onCreate sets the layout, creates the presenter,
 * attaches itself, then runs initData and initView. onStart re-registers the presenter's TCP
 * listener, and onStop and onDestroy forward to onStopped and detach. Pressing back on the dialog
 * cancels whatever request the presenter marked as loading. Each navigation passes an "fhtype"
 * code to MainActivity and finishes this activity.
 */
package com.zalvobex.jolimark_invoice.base2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalvobex.jolimark_invoice.activity.init.MainActivity;
import com.zalvobex.jolimark_invoice.base.BaseActivity;
import com.zalvobex.jolimark_invoice.device.LoadingDialog;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity implements DialogInterface.OnKeyListener, PresenterContracts.ViewContract {

    protected P presenter;

    public LoadingDialog dialog;

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // Only a lost connection is handled; the user goes back to MainActivity with fhtype 4 and
        // this screen closes.
        if (isConnected) return;
        AppUtils.showToast(this, "连接已断开，请检查网络是否正常");

        Bundle bundle = new Bundle();
        bundle.putInt("fhtype", 4);
        AppUtils.startActivity(this, MainActivity.class, bundle);
        finish();
    }

    @Override
    public void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void showLoading(String message) {
        // One dialog is reused per activity; unlike showProgress, this only sets the message and
        // does not show the dialog.
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        dialog.setOnKeyListener(this);
        dialog.setMessage(message);
    }


    /**
     * Has no effect before the dialog exists, so call it after showLoading or showProgress.
     */
    public void setDialogCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    @Override
    public void showProgress() {
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        dialog.setOnKeyListener(this);
        // Guarded so that repeated loading requests never call show twice on the same dialog.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void navigateToMain() {
        Bundle bundle = new Bundle();
        bundle.putInt("fhtype", 2);
        AppUtils.startActivity(this, MainActivity.class, bundle);
        finish();
    }

    public abstract int getLayoutId();

    protected abstract void initView();


    protected abstract void initData(Bundle savedInstanceState);

    protected abstract P createPresenter();

    @Override
    public void navigateToHome() {
        Bundle bundle = new Bundle();
        bundle.putInt("fhtype", 1);
        AppUtils.startActivity(this, MainActivity.class, bundle);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        this.presenter = createPresenter();
        // Exceptions from attaching are swallowed, so initData and initView still run even if the
        // presenter could not attach.
        try {
            getPresenter().attachView(this);
        }catch (Exception e){}
        // Both run after the presenter is attached, so either may call presenter methods that need
        // the view.
        initData(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Detaching before super clears the presenter's view, context and model and unhooks it
        // from the shared TCP connection if it is the listener.
        if(getPresenter() != null){
            getPresenter().detach();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Back closes the dialog and lets the presenter cancel the TCP or HTTP request it is
        // waiting on; returning true consumes the key, so the activity does not also go back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogInterface.dismiss();
            getPresenter().onLoadingCancelled();
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, because another screen may have installed
        // itself as the shared TCP listener in the meantime.
        if(getPresenter() != null){
            getPresenter().restoreTcpListener();
        }

    }

    @Override
    protected void onStop() {
        if(getPresenter() != null){
            getPresenter().onStopped();
        }
        super.onStop();
    }

    public P getPresenter() {
        return presenter;
    }
}
