/*
 * Displays a printer's name, phone and mail address and routes taps to the pages that change them.
 * showPrinterInfo fills the fields and records isAdmin and the remote state; a switch toggle is
 * either reverted at once or passed to updateRemote, and showResult then keeps or reverts it.
 * Pages opened with request codes 1, 2 and 3 report back through onActivityResult, which refreshes
 * the name, phone or mail field. initView writes nameView and builds tipDialog, so it relies on
 * initData having looked up the views first.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.print.printsettings.PrinterInfoContract;
import com.zalvobex.jolimark_invoice.activity.setting.print.printsettings.PrinterInfoPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.device.SingleHintDialog;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.view.SlipButton;

/**
 * Printer settings screen. When isAdmin is 0, most entries show the "set an administrator
 * first" dialog, and the switch also gates the mail and user entries.
 */
public class SettingPrintActivity extends BaseMvpActivity implements PrinterInfoContract.PrinterInfoView,SlipButton.OnChangedListener {

    private TextView phoneView;
    private TextView nameView;
    private TextView emailView;
    private SlipButton switchButton;
    private TextView manageView;
    private TextView whiteNameView;
    private TextView emailSetView;

    /**
     * Built in initView; onSwitchChanged and onClick both show it, so neither may run before
     * initView.
     */
    private SingleHintDialog tipDialog;
    /**
     * Java's default 0 holds until showPrinterInfo runs, so before any info arrives every
     * admin-gated entry shows tipDialog.
     */
    private int isAdmin;
    private int loginType;//当前打印机的连接方式

    @Override
    protected void initData(Bundle savedInstanceState) {
        phoneView = findViewById(R.id.tv_phone);
        nameView = findViewById(R.id.tv_name);
        emailView = findViewById(R.id.tv_email_address);
        switchButton = findViewById(R.id.switchButton1);
        switchButton.switchable = true;
        switchButton.setOnChangedListener(this);

        manageView = findViewById(R.id.tv_manage);
        whiteNameView = findViewById(R.id.tv_white_name);
        emailSetView = findViewById(R.id.tv_email_set);
    }

    @Override
    public void showPrinterInfo(String printerName, String email, String phone, int isRemote, int isAdmin) {
        nameView.setText(printerName);
        // An empty email or phone leaves the previous text in place instead of clearing it.
        if(!TextUtils.isEmpty(email)) {
            emailView.setText(email);
        }
        // Saved before the colour branches so that every later tap sees the latest flag.
        this.isAdmin = isAdmin;
        if(!TextUtils.isEmpty(phone)) {
            phoneView.setText(phone);
        }

        // isAdmin 1 greys manageView; 0 or any other value makes it black.
        if (isAdmin == 1) {
            manageView.setTextColor(ContextCompat.getColor(this, R.color.sys_hint));
        } else {
            manageView.setTextColor(ContextCompat.getColor(this, R.color.sys_black));
        }

        // isRemote 0 turns the switch off and greys the mail and white-list entries. Any other
        // value turns it on.
        if (isRemote == 0) {
            //显示灰色
            switchButton.setChecked(false);
            emailSetView.setTextColor(ContextCompat.getColor(this, R.color.sys_hint));
            whiteNameView.setTextColor(ContextCompat.getColor(this, R.color.sys_hint));
        } else {
            switchButton.setChecked(true);
            emailSetView.setTextColor(ContextCompat.getColor(this, R.color.sys_black));
            whiteNameView.setTextColor(ContextCompat.getColor(this, R.color.sys_black));
        }
    }

    @Override
    public void showResult(int action) {
        // color starts black and becomes the hint grey whenever the switch ends up off, so the
        // mail and white-list entries always follow the final switch state.
        int color = R.color.sys_black;
        // action 0 counts as success and keeps the user's new switch state. Any other value flips
        // the switch back: for example, the user turns it on, action 1 arrives, the switch returns
        // to off and both entries turn grey.
        if (action == 0){
            AppUtils.showToast(this, "打印机远程状态设置成功");
            if(!switchButton.isChecked()){
                color =R.color.sys_hint;
            }
        } else {
            //设置失败，恢复开关状态
            switchButton.setChecked(!switchButton.isChecked());
            if(!switchButton.isChecked()){
                color =R.color.sys_hint;
            }
        }
        emailSetView.setTextColor(ContextCompat.getColor(this, color));
        whiteNameView.setTextColor(ContextCompat.getColor(this, color));
    }

    @Override
    public void onSwitchChanged(boolean checkState) {
        // Without admin rights the change is undone by setting the opposite of checkState and the
        // dialog is shown; updateRemote is reached only when isAdmin is non-zero.
        if (isAdmin == 0){
            switchButton.setChecked(!checkState);
            tipDialog.show();
            return;
        } else {
            ((PrinterInfoPresenter)getPresenter()).updateRemote();
        }
    }

    protected PrinterInfoPresenter newPresenter() {
        return new PrinterInfoPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print;
    }

    @Override
    protected void initView() {
        // Read once here and never refreshed, so onClick uses the login type from when the screen
        // opened.
        loginType = ((PrinterInfoPresenter)getPresenter()).getLoginType();
        // The same presenter getter is read again by onActivityResult after a rename under request
        // code 1.
        nameView.setText(((PrinterInfoPresenter)getPresenter()).getName());

        tipDialog = new SingleHintDialog(this);
        // Confirm clicks come back to this activity's onClick, where the bt_confirm case dismisses
        // the dialog.
        tipDialog.setText("请先设置管理员");
        tipDialog.setConfirmClickListener(this);
        ((PrinterInfoPresenter)getPresenter()).loadBasicInfo();
    }

    /**
     * Every cast of getPresenter() to PrinterInfoPresenter in this class relies on this returning
     * newPresenter's object.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_confirm:
                tipDialog.dismiss();
                break;
            case R.id.set_name:
                // loginType 2 is checked before isAdmin, so its toast wins over the dialog.
                if (loginType == 2){
                    AppUtils.showToast(this,"远程状态不能修改打印机名称");
                    return;
                } else if (isAdmin == 0){
                    tipDialog.show();
                    return;
                } else {
                    // Request code 1 links the result to the name refresh in onActivityResult.
                    AppUtils.startActivityForResult(this,SettingPrintNameActivity.class,1);
                }
                break;
            case R.id.set_phone:
                // When isAdmin is 1 the tap is ignored silently, with no dialog.
                if (isAdmin == 1){
                    return;
                }
                // Request code 2: the phone page is expected to return the new number in the
                // mobilelog extra.
                AppUtils.startActivityForResult(this, SettingPrintPhoneActivity.class, 2);
                break;
            case R.id.set_mail:
                // The admin check comes first, then the switch: with the switch off, the tap does
                // nothing and gives no feedback.
                if (isAdmin == 0){
                    tipDialog.show();
                    return;
                } else if (!switchButton.isChecked()){
                    return;
                }
                // The email page opens only while no bind email is stored; once one exists the tap
                // falls through to break and does nothing. Request code 3 makes onActivityResult
                // rebuild the address.
                if (TextUtils.isEmpty(((PrinterInfoPresenter)getPresenter()).getBindEmail())) {
                    AppUtils.startActivityForResult(this,SettingPrintEmailActivity.class,3);
                    return;
                }
                break;
            case R.id.set_pwd:
                if (isAdmin == 0){
                    tipDialog.show();
                    return;
                }
                // Password and ethernet pages need loginType 1 or 4. Other types only show a
                // toast.
                if (loginType == 1 || loginType == 4){
                    AppUtils.startActivity(this,SettingPrintPwdActivity.class);
                } else {
                    AppUtils.showToast(this,"请连接本地打印机");
                }
                break;
            case R.id.set_user:
                if (isAdmin == 0){
                    tipDialog.show();
                    return;
                }
                // As with set_mail, an off switch makes the tap a silent no-op. This page opens
                // without a request code, so no result is read back.
                if (!switchButton.isChecked()){
                    return;
                }
                AppUtils.startActivity(this,SettingPrintUserActivity.class);
                break;
            case R.id.set_ethernet:
                if (isAdmin == 0){
                    tipDialog.show();
                    return;
                }
                // Same loginType rule as set_pwd: only 1 or 4 opens the page.
                if (loginType == 1 || loginType == 4){
                    AppUtils.startActivity(this,SettingPrintEtherNetActivity.class);
                } else {
                    AppUtils.showToast(this,"请连接本地打印机");
                }
                break;
            // Ids not handled here go to the base class's onClick.
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves every field unchanged.
        if (resultCode == RESULT_OK){
            String content;
            switch (requestCode){
                // The name is re-read from the presenter, not taken from data, so the name page
                // has to store it there before returning.
                case 1:
                    //名称
                    nameView.setText(((PrinterInfoPresenter)getPresenter()).getName());
                    break;
                case 2:
                    //手机号
                    content = data.getStringExtra("mobilelog");
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    phoneView.setText(content);
                    break;
                // The shown address is the stored bind name plus the fixed domain suffix; for
                // example, a stored name abc shows as abc followed by that suffix.
                case 3:
                    //邮箱
                    content = ((PrinterInfoPresenter)getPresenter()).getBindEmail() + "@mail.example";
                    emailView.setText(content);
                    break;
                default:
                    break;
            }
        }
    }
}
