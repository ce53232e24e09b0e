/*
 * Serves as the bound-user screen's store by reusing the printer info store unchanged.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print.printsettings;

public class BindUserStoreImpl extends PrinterInfoStoreImpl implements BindUserContract.BindUserStore {
}
