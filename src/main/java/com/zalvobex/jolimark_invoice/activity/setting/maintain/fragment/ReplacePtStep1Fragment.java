/*
 * First of five replacement screens: pressing start sends command 8 with parameter 0x01 through
 * the host's TimerPresenter, and the flow moves on to ReplacePtStep2Fragment only when the send
 * succeeds. On failure a toast appears and the screen stays.
 */
package com.zalvobex.jolimark_invoice.activity.setting.maintain.fragment;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.SettingReplacePTActivity;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.presenter.TimerPresenter;
import com.zalvobex.jolimark_invoice.base.BaseFragment;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class ReplacePtStep1Fragment extends BaseFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_ghpt1;
	}

	@Override
	protected View initViews(View parent, Bundle savedInstanceState) {
		parent.findViewById(R.id.bt_start).setOnClickListener(this);
		return null;
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_start){
			// ReplacePtStep5Fragment sends the same command 8 with 0x02 at the end, and both casts
			// need a SettingReplacePTActivity host.
			boolean result = ((TimerPresenter) ((SettingReplacePTActivity) getActivity())
					.getPresenter()).sendCommand(8, 0x01);
			if (result) {
				((SettingReplacePTActivity) getActivity()).navigateTo(new ReplacePtStep2Fragment());
			} else {
				AppUtils.showToast(getContext(), "操作失败");
			}
		}
	}
}
