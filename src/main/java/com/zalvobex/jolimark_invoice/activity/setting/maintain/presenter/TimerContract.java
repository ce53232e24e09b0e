/*
 * Defines what TimerPresenter needs from its store, a type and an end time with setters and
 * getters, and what it pushes to its view: connection codes and three device status values.
 */
package com.zalvobex.jolimark_invoice.activity.setting.maintain.presenter;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;

/**
 * @description 计时保养
 */
public class TimerContract {
  interface TimerStore extends PresenterContracts.ModelContract {

    void setType(int type);

    void setEndTime(long endTime);

    long getEndTime();

    int getType();
  }

  public interface TimerView extends PresenterContracts.ViewContract {

    void showConnectState(int connectState);

    /**
     * Values come straight from a device status reply in TimerPresenter.onData.
     */
    void showDeviceInfo(int networkStatus, int workStatus, int configMode);
  }
}
