/*
 * Declares the binding screen's contracts: the view hears when the bound list loads or an unbind
 * completes, each with its request code.
 */
package com.zalvobex.jolimark_invoice.activity.setting.binding;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;

public class BindContract {

    /**
     * 展示层数据展示接口
     */
    public interface BindView extends PresenterContracts.ViewContract {
        void onListLoaded(int code);
        void onUnbindFinished(int code);
    }

    interface BindStore extends PresenterContracts.ModelContract {
    }
}
