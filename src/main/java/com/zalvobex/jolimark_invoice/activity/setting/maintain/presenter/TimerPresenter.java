package com.zalvobex.jolimark_invoice.activity.setting.maintain.presenter;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.server.ble.BleCommand;
import com.zalvobex.jolimark_invoice.server.ble.CommandFactory;
import com.zalvobex.jolimark_invoice.server.ble.ServerManager;
import com.zalvobex.jolimark_invoice.server.ble.BleListener;

/**
 * @description 计时保养
 */
public class TimerPresenter extends BasePresenter<TimerContract.TimerView, TimerContract.TimerStore>
  implements BleListener {

  private ServerManager bleManager;

  public TimerPresenter(Context context) {
    super(context);
    // bleManager exists from construction, before any view is attached. connect registers the
    // listener again.
    bleManager = new ServerManager(context);
    bleManager.setBleListener(this);
  }

  @Override
  public void detach() {
    super.detach();
    // sendCommand and connect must not be called after detach, since bleManager is cleared here.
    bleManager = null;
  }

  public void setType(int type) {
    model.setType(type);
  }

  @Override
  public void onData(int state, BleCommand response) {
    // Responses that arrive with no view attached are dropped.
    if (getView() == null) return;

    // Only state 0 with a non-null response updates the view.
    if (response != null && state == 0) {
      getView().showDeviceInfo(response.value1, response.value2, response.value3);
    }
  }

  public void setEndTime(long endTime) {
    model.setEndTime(endTime);
  }

  @Override
  public void attachView(TimerContract.TimerView view) {
    super.attachView(view);
    // model exists only after attachView. The setType, setEndTime and getter calls need a view
    // attached first.
    model = new TimerPreferences();
  }

  /**
   * Returns bleManager.send's result unchanged. The step fragments treat false as failure.
   */
  public boolean sendCommand(int cmd, int... params) {
    return bleManager.send(CommandFactory.command(cmd, params));
  }

  public boolean connect() {
    bleManager.setBleListener(this);
    return bleManager.connect();
  }

  public long getEndTime() {
    return model.getEndTime();
  }

  public int getType() {
    return model.getType();
  }

  /**
   * The connected, disconnected and failed callbacks map to showConnectState codes 0, 1
   * and 2.
   */
  @Override
  public void onConnected() {
    if (getView() == null) return;
    getView().showConnectState(0);
  }

  @Override
  public void onDisconnected() {
    if (getView() == null) return;
    getView().showConnectState(1);
  }

  @Override
  public void onConnectFailed() {
    if (getView() == null) return;
    getView().showConnectState(2);
  }
}
