/*
 * Starting screen of the replacement flow that leads to ReplaceMhStep2Fragment. Pressing start
 * sends command 7 with parameter 0x01, and the screen moves on only when the send reports success;
 * otherwise it stays and shows a toast.
 */
package com.zalvobex.jolimark_invoice.activity.setting.maintain.fragment;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.SettingReplaceMHActivity;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.presenter.TimerPresenter;
import com.zalvobex.jolimark_invoice.base.BaseFragment;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class ReplaceMhStep1Fragment extends BaseFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_ghmh1;
	}

	@Override
	protected View initViews(View parent, Bundle savedInstanceState) {
		parent.findViewById(R.id.bt_start).setOnClickListener(this);
		return null;
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_start){
			// Both casts assume a SettingReplaceMHActivity host whose presenter is a
			// TimerPresenter; any other host throws ClassCastException here.
			boolean result = ((TimerPresenter) ((SettingReplaceMHActivity) getActivity())
					.getPresenter()).sendCommand(7, 0x01);
			if (result) {
				((SettingReplaceMHActivity) getActivity()).navigateTo(new ReplaceMhStep2Fragment());
			} else {
				AppUtils.showToast(getContext(), "操作失败");
			}
		}
	}
}
