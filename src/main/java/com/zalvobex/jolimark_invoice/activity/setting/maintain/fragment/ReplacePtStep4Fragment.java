/*
 * The next button hands the host SettingReplacePTActivity over to ReplacePtStep5Fragment, where
 * command 8 is sent again. This screen sends nothing itself and fails only if the host is of
 * another type and the cast throws.
 */
package com.zalvobex.jolimark_invoice.activity.setting.maintain.fragment;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.SettingReplacePTActivity;
import com.zalvobex.jolimark_invoice.base.BaseFragment;

public class ReplacePtStep4Fragment extends BaseFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_ghpt4;
	}

	@Override
	protected View initViews(View parent, Bundle savedInstanceState) {
		parent.findViewById(R.id.bt_next).setOnClickListener(this);
		return null;
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_next){
			((SettingReplacePTActivity) getActivity()).navigateTo(new ReplacePtStep5Fragment());
		}
	}
}
