/*
 * Presenter with no added behavior; its DefaultModel is created in attachView, so getModel returns
 * null until a view attaches.
 */
package com.zalvobex.jolimark_invoice.base2;

import android.content.Context;

public class DefaultPresenter extends BasePresenter<Contracts.ViewContractBridge,Contracts.ModelContractBridge> {

    public DefaultPresenter(Context context) {
        super(context);
    }

    @Override
    public void attachView(Contracts.ViewContractBridge view) {
        super.attachView(view);
        model = new DefaultModel();
    }
}
