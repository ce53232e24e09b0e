/*
 * Modal progress dialog with a default waiting message that setMessage can replace at any time;
 * touching outside it does not close it.
 */
package com.zalvobex.jolimark_invoice.device;

import android.content.Context;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;

public class LoadingDialog extends DialogBase {
	private TextView showTextView;// 显示文本

	public LoadingDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);// 点击外部不消失
		showTextView = getDialog().findViewById(R.id.tv_show);
		showTextView.setText("正在请求,请稍等...");
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_pro;
	}

	public void setMessage(String message) {
		showTextView.setText(message);
	}
}
