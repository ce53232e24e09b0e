/*
 * Keeps the TimerStore type and end time in the inherited storage object under two separate keys;
 * both getters pass 0 as the default for a key that was never written.
 */
package com.zalvobex.jolimark_invoice.activity.setting.maintain.presenter;

import com.zalvobex.jolimark_invoice.base2.BaseModel;

/**
 * @description 计时保养
 */
public class TimerPreferences extends BaseModel implements TimerContract.TimerStore {

  private final String endTimeKey = "timedown";
  private final String typeKey = "timetype";

  @Override
  public void setType(int type) {
    storage.putInt(typeKey, type);
  }

  @Override
  public void setEndTime(long endTime) {
    storage.putLong(endTimeKey, endTime);
  }

  @Override
  public long getEndTime() {
    return storage.getLong(endTimeKey, 0L);
  }

  @Override
  public int getType() {
    return storage.getInt(typeKey, 0);
  }
}
