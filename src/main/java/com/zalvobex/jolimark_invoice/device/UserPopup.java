package com.zalvobex.jolimark_invoice.device;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;

/**
 * 用户弹窗
 */
public class UserPopup extends PopupBase {
	/**
	 * Only the logout row gets a click listener; the phone row just shows text.
	 */
	private TextView phoneView;
	private TextView logoutView;

	public UserPopup(Context context) {
		this(context, 0, 0, -1);
	}

	public UserPopup(Context context, int width, int height, int animStyleId) {
		super(context, width, height, animStyleId);
		initViews(getContentView());
	}

	private void initViews(View contentView) {
		// Fully transparent, so only the layout's own background shows.
		getPopupWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		phoneView = contentView.findViewById(R.id.tv_phone);
		logoutView = contentView.findViewById(R.id.tv_zfb);
	}

	public void setLogoutListener(View.OnClickListener logoutListener) {
		logoutView.setOnClickListener(logoutListener);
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
