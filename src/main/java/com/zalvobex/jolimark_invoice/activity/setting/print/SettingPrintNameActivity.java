/*
 * Renames the printer through PrinterNamePresenter. initView reads the login type and current
 * name, and a text watcher strips any disallowed character as it is typed. On confirm the name
 * must be non-empty and differ from the old one. Login type 2 then calls updatePrinterName
 * directly, and other types call sendPrinterName, after which showSaveSuccess either calls
 * updatePrinterName when an access token exists, or saves the name and finishes. showNameUpdated
 * saves the name and returns RESULT_OK.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.print.printsettings.PrinterNameContract;
import com.zalvobex.jolimark_invoice.activity.setting.print.printsettings.PrinterNamePresenter;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.util.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置打印机-修改打印机名
 */
public class SettingPrintNameActivity extends BaseMvpActivity implements PrinterNameContract.PrinterNameView {
    //用于打印机名称，过滤数字、字母和中文以外的字符
    public static String filterName(String name) {
        // Matches any single character outside 0-9, a-z, A-Z and U+4E00 to U+9FA5. For example,
        // "Ab-1 打印" becomes "Ab1打印", because the hyphen and the space are both removed.
        String regEx = "[^0-9a-zA-Z\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(name);
        return m.replaceAll("").trim();
    }

    private EditText nameEdit;
    /**
     * Read once in initView. The confirm check compares the trimmed input against it.
     */
    private String oldName;
    private String newName;
    private int loginType;

    @Override
    protected void initData(Bundle savedInstanceState) {
        nameEdit = findViewById(R.id.et_name);
    }

    protected PrinterNamePresenter newPresenter() {
        return new PrinterNamePresenter(this);
    }

    @Override
    public void showSaveSuccess() {
        // With a non-empty access token the rename also goes through updatePrinterName, and
        // showNameUpdated finishes. Without one the name is only saved here.
        if (!TextUtils.isEmpty(((PrinterNamePresenter) getPresenter()).getAccessToken())) {
            ((PrinterNamePresenter) getPresenter()).updatePrinterName(newName);
        } else {
            AppUtils.showToast(this, "打印机名修改成功");
            ((PrinterNamePresenter) getPresenter()).saveName(newName);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void showNameUpdated() {
        AppUtils.showToast(this, "打印机名修改成功");
        ((PrinterNamePresenter) getPresenter()).saveName(newName);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print_name;
    }

    @Override
    protected void initView() {
        loginType = ((PrinterNamePresenter) getPresenter()).getLoginType();
        oldName = ((PrinterNamePresenter) getPresenter()).getName();
        nameEdit.setText(oldName);
        nameEdit.setSelection(nameEdit.length());
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = nameEdit.getText().toString();
                String filtered = filterName(name);
                // setText fires onTextChanged again. This comparison stops the recursion, because
                // the second pass sees text that is already filtered.
                if (!name.equals(filtered)) {
                    nameEdit.setText(filtered);
                    // The cursor always moves to the end, even when the removed character was in
                    // the middle.
                    nameEdit.setSelection(filtered.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_gou:
                newName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    AppUtils.showToast(this, "打印机名称不为空");
                    return;
                }
                // Compared after trimming, so "name " against "name" counts as unchanged.
                if (oldName.equals(newName)) {
                    AppUtils.showToast(this, "输入的打印机名称不能与之前的相同");
                    return;
                }
                // Login type 2 renames directly. Other types go through sendPrinterName first, and
                // showSaveSuccess continues from there.
                if (loginType == 2) {
                    ((PrinterNamePresenter) getPresenter()).updatePrinterName(newName);
                } else {
                    ((PrinterNamePresenter) getPresenter()).sendPrinterName(newName);
                }
                break;
            default:
                super.onClick(view);
        }
    }
}
