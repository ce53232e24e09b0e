/*
 * Dialog with three clickable rows that all share one listener, so that listener must tell them
 * apart by the view it receives. The first row is hidden when the dialog is built.
 */
package com.zalvobex.jolimark_invoice.device;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvobex.jolimark_invoice.R;

public class SettingDialog extends DialogBase {
	private RelativeLayout row1;
	private RelativeLayout row2;
	private RelativeLayout row3;
	private int index = 0;

	public SettingDialog(Context context) {
		super(context);
		row1 = getDialog().findViewById(R.id.sz3_rl1);
		row2 = getDialog().findViewById(R.id.sz3_rl2);
		row3 = getDialog().findViewById(R.id.sz3_rl3);
		row1.setVisibility(View.GONE);// 掩藏第一项
	}

	@Override
	public int getLayoutId() {
		// 对话框布局
		return R.layout.dialog_sz3;
	}

	/**
	 * Also attached to the hidden first row, which cannot be clicked while it is gone.
	 */
	public void setRowClickListener(View.OnClickListener rowClickListener) {
		row1.setOnClickListener(rowClickListener);
		row2.setOnClickListener(rowClickListener);
		row3.setOnClickListener(rowClickListener);
	}

	@Override
	public void show() {
		super.show();
	}
}
