/*
 * Marker interfaces that add nothing to the base view and model contracts.
 */
package com.zalvobex.jolimark_invoice.base2;

public class Contracts {
    public interface ViewContractBridge extends PresenterContracts.ViewContract {

    }

    public interface ModelContractBridge extends PresenterContracts.ModelContract {

    }
}
