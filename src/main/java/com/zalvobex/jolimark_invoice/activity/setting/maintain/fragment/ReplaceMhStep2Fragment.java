/*
 * Last screen of the replacement flow begun in ReplaceMhStep1Fragment; it sends nothing to the
 * device.
 */
package com.zalvobex.jolimark_invoice.activity.setting.maintain.fragment;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.SettingReplaceMHActivity;
import com.zalvobex.jolimark_invoice.base.BaseFragment;

public class ReplaceMhStep2Fragment extends BaseFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_ghmh2;
	}

	@Override
	protected View initViews(View parent, Bundle savedInstanceState) {
		parent.findViewById(R.id.bt_ok).setOnClickListener(this);
		return null;
	}


	@Override
	public void onClick(View v) {
		// The OK button only asks the host SettingReplaceMHActivity to finish with success, and
		// the cast throws ClassCastException under any other activity.
		if (v.getId() == R.id.bt_ok){
			((SettingReplaceMHActivity) getActivity()).finishWithSuccess();
		}
	}
}
