package com.zalvobex.jolimark_invoice.device;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;

/**
 * 用户弹窗
 */
public class UserPopup extends PopupBase {
	/**
	 * Only the Alipay row gets a click listener; the phone row just shows text.
	 */
	private TextView phoneView;
	private TextView alipayView;

	public UserPopup(Context context) {
		this(context, 0, 0, -1);
	}

	public UserPopup(Context context, int width, int height, int inputMethodMode) {
		super(context, width, height, inputMethodMode);
		initViews(getContentView());
	}

	private void initViews(View contentView) {
		// ColorDrawable(0) is fully transparent, so only the layout's own background shows.
		getPopupWindow().setBackgroundDrawable(new ColorDrawable(0));
		phoneView = (TextView) contentView.findViewById(R.id.tv_phone);
		alipayView = (TextView) contentView.findViewById(R.id.tv_zfb);
	}

	public void setAlipayListener(View.OnClickListener alipayListener) {
		alipayView.setOnClickListener(alipayListener);
	}

	/**
	 * The number is shown exactly as given, with no formatting.
	 */
	public void setPhone(String mobile) {
		phoneView.setText(mobile);
	}

	@Override
	public int getLayoutId() {
		return R.layout.popup_user;
	}
}
