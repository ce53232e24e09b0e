package com.zalvobex.jolimark_invoice.activity.setting.firmware;

import com.zalvobex.jolimark_invoice.base2.BaseModel;

/**
 * No logic of its own; FirmwareStore declares nothing beyond ModelContract.
 */
public class FirmwareModel extends BaseModel implements FirmwareContract.FirmwareStore {
}
