/*
 * BaseModel as it is, typed to the bridge contract for DefaultPresenter.
 */
package com.zalvobex.jolimark_invoice.base2;

public class DefaultModel extends BaseModel implements Contracts.ModelContractBridge {
}
