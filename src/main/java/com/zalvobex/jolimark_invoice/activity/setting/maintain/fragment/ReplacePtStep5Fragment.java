/*
 * Final replacement screen: pressing OK sends command 8 with parameter 0x02 through the host's
 * TimerPresenter and finishes the SettingReplacePTActivity with success only when that send
 * succeeds.
 */
package com.zalvobex.jolimark_invoice.activity.setting.maintain.fragment;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.SettingReplacePTActivity;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.presenter.TimerPresenter;
import com.zalvobex.jolimark_invoice.base.BaseFragment;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class ReplacePtStep5Fragment extends BaseFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_ghpt5;
	}

	@Override
	protected View initViews(View parent, Bundle savedInstanceState) {
		parent.findViewById(R.id.bt_ok).setOnClickListener(this);
		return null;
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_ok) {
			boolean result = ((TimerPresenter) ((SettingReplacePTActivity) getActivity())
					.getPresenter()).sendCommand(8, 0x02);
			// On false the activity stays open on this screen with a toast, so the user can press
			// OK again to resend.
			if (result) {
				((SettingReplacePTActivity) getActivity()).finishWithSuccess();
			} else {
				AppUtils.showToast(getContext(), "操作失败");
			}
		}
	}
}
