/*
 * Model for the binding screen, with no behaviour beyond BaseModel.
 */
package com.zalvobex.jolimark_invoice.activity.setting.binding;

import com.zalvobex.jolimark_invoice.base2.BaseModel;

public class BindModel extends BaseModel implements BindContract.BindStore {

	
}
