/*
 * Collects printers from three sources into one list keyed by sn, then binds the one the user
 * picks. startScan clears the list and starts a search through the model (hits arrive in
 * onDeviceFound), a BLE scan (hits arrive in onBlueDeviceFound) and, with an access token, a
 * server request whose reply onResponse merges. The three add methods either merge a hit into the
 * entry with the same sn or append it, then refresh the view. selectDevice saves the choice and
 * then shows a Wi-Fi or Bluetooth choice, connects over BLE through connectSelected, or calls
 * handleSelected, which finishes at once or opens TCP and leaves the bind to handleTcpData.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.DevInfo;
import com.zalvobex.jolimark_invoice.bean.SBInfo;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;
import com.zalvobex.jolimark_invoice.bean.UserPrintInfo;
import com.zalvobex.jolimark_invoice.server.ble.BleCommand;
import com.zalvobex.jolimark_invoice.server.ble.ScanListener;
import com.zalvobex.jolimark_invoice.server.ble.ServerManager;
import com.zalvobex.jolimark_invoice.server.ble.BleListener;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.PrintCommandBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class BindPrinterPresenter extends BasePresenter<DeviceBindContract.DeviceBindView, DeviceBindContract.DeviceBindPresenterApi> implements DeviceBindContract.DeviceBindCallback {
	/**
	 * Blocks a second startScan while a BLE scan runs; cleared when the BLE scan finishes or the
	 * server printer list has been merged.
	 */
	boolean scanning = false;

	/**
	 * Merged list, one entry per sn via the add methods; getSbInfoList hands out this same object,
	 * so the view's positions are the indices selectDevice reads.
	 */
	private ArrayList<SBInfo> sbInfoList;
	private ServerManager bleManager;
	/**
	 * Set in selectDevice and read by connectSelected, handleSelected and handleTcpData, so those
	 * need a selection first.
	 */
	private SBInfo selectedInfo;
	/**
	 * Saved record for the selected sn, loaded in handleSelected; connectSocket uses its code for
	 * the token, and handleTcpData reads its mac and code when binding.
	 */
	private DevInfo localDevInfo;

	public BindPrinterPresenter(Context context) {
		super(context);
		bleManager = new ServerManager(context);
		sbInfoList = new ArrayList<>();
	}

	/**
	 * Sets the token built from code as the heartbeat and passes the same token to
	 * connectTcpDirect; the reply lands in handleTcpData, and a failed connect lands in
	 * onTcpConnectFailed.
	 */
	private void connectSocket(String ip, String code) {
		AppUtils.logInfo("initSocket");
		connectTcpWith(ip);

		String tokenString = PrintCommandBuilder.buildTokenCommand(code);
		setTcpHeartbeat(tokenString);

		connectTcpDirect(tokenString);
	}

	/**
	 * Drops the BLE link before saving the login type: 1 after a local bind, 2 for a remote-only
	 * printer.
	 */
	private void finishWithLoginType(int loginType) {
		bleManager.disconnect();
		model.saveLoginType(loginType);
		getView().showPrinterBound();
	}

	private void connectBle(String mac) {
		// Mode 3 makes onLoadingCancelled connect the BLE link again.
		requestMode = 3;
		getView().showLoading("正在连接设备，请稍后...");
		getView().showProgress();
		// Replaces any earlier listener on the shared manager; the callbacks check getView because
		// they can fire after the view is gone.
		bleManager.setBleListener(new BleListener() {
			@Override
			public void onData(int split, BleCommand cmd) {
				AppUtils.logDebug("onReceiveData");
				AppUtils.logDebug(cmd.toString());
			}

			@Override
			public void onConnected() {
				AppUtils.logDebug("onBleConnect");
				if (getView() == null) {
					return;
				}
				getView().dismissLoading();
				getView().showBleConnected();
			}

			@Override
			public void onDisconnected() {
				if (getView() == null) {
					return;
				}
				AppUtils.logDebug("onBleDisConnect");
			}

			@Override
			public void onConnectFailed() {
				if (getView() == null) {
					return;
				}
				AppUtils.logDebug("onBleFialdConnect");
				AppUtils.showToast(getContext(), "设备连接失败");
				getView().dismissLoading();
			}
		});
		bleManager.connect(mac);
	}

	/**
	 * BLE hit: if the entry with the same sn is already Bluetooth, it returns without refreshing
	 * the view. A LAN or server entry only gains the mac and flag, and an unknown sn is appended.
	 * Example: LAN finds sn A, then BLE sees A, so one row has isLocal 1 and isBlue 1.
	 */
	private void addBlueDevice(SBInfo info) {
		if (sbInfoList == null) {
			sbInfoList = new ArrayList<>();
		}
		if (!sbInfoList.isEmpty()) {
			boolean exist = false;
			for (int i = 0; i < sbInfoList.size(); i++) {
				SBInfo sbInfo = sbInfoList.get(i);
				if (info.getSn().equals(sbInfo.getSn())) {
					if (sbInfo.getIsBlue() == 1) {
						return;
					}
					sbInfo.setMac(info.getMac());
					sbInfo.setIsBlue(info.getIsBlue());
					exist = true;
					break;
				}
			}

			if (!exist) {
				sbInfoList.add(info);
			}
		} else {
			sbInfoList.add(info);
		}
		getView().onDeviceListChanged();
	}

	/**
	 * LAN hit: skipped if the entry with the same sn is already local. Otherwise it copies ip,
	 * name, auth and both statuses, so a LAN name replaces a BLE or server name.
	 */
	private void addLocalDevice(SBInfo info) {
		if (sbInfoList == null) {
			sbInfoList = new ArrayList<>();
		}
		if (!sbInfoList.isEmpty()) {
			boolean exist = false;
			for (int i = 0; i < sbInfoList.size(); i++) {
				SBInfo sbInfo = sbInfoList.get(i);
				if (info.getSn().equals(sbInfo.getSn())) {
					if (sbInfo.getIsLocal() == 1) {
						return;
					}
					sbInfo.setIsLocal(info.getIsLocal());
					sbInfo.setIp(info.getIp());
					sbInfo.setName(info.getName());
					sbInfo.setAuth(info.getAuth());
					sbInfo.setNet_status(info.getNet_status());
					sbInfo.setPrinter_status(info.getPrinter_status());
					exist = true;
					break;
				}
			}

			if (!exist) {
				sbInfoList.add(info);
			}

		} else {
			sbInfoList.add(info);
		}
		getView().onDeviceListChanged();
	}

	/**
	 * Server hit: skipped if the entry is already remote. isNet, admin, remote and bind-email are
	 * always copied, while name and printer status are copied only when the printer was not found
	 * on the LAN, so LAN values win.
	 */
	private void addRemoteDevice(SBInfo info) {
		if (sbInfoList == null) {
			sbInfoList = new ArrayList<>();
		}
		if (!sbInfoList.isEmpty()) {
			boolean exist = false;
			for (int i = 0; i < sbInfoList.size(); i++) {
				SBInfo sbInfo = sbInfoList.get(i);
				if (info.getSn().equals(sbInfo.getSn())) {
					if (sbInfo.getIsRemote() == 1) {
						return;
					}
					// isLocal keeps a LAN find, so the branch below tests whether the printer was
					// also found on the LAN.
					sbInfo.setIsLocal(sbInfo.getIsLocal() | info.getIsLocal());
					sbInfo.setIsNet(info.getIsNet());
					if (sbInfo.getIsLocal() == 0) {
						sbInfo.setName(info.getName());
						sbInfo.setIsAdmin(info.getIsAdmin());
						sbInfo.setIsRemote(info.getIsRemote());
						sbInfo.setBindEmail(info.getBindEmail());
						sbInfo.setPrinter_status(info.getPrinter_status());
					} else {
						sbInfo.setIsAdmin(info.getIsAdmin());
						sbInfo.setIsRemote(info.getIsRemote());
						sbInfo.setBindEmail(info.getBindEmail());
					}
					exist = true;
					break;
				}
			}

			if (!exist) {
				sbInfoList.add(info);
			}
		} else {
			sbInfoList.add(info);
		}
		getView().onDeviceListChanged();
	}

	/**
	 * position must be a valid index into getSbInfoList. Bluetooth entries only show the Wi-Fi or
	 * Bluetooth choice, except a remote entry without network, which connects over BLE.
	 * Non-Bluetooth entries go to handleSelected whether local or remote.
	 */
	public void selectDevice(int position) {
		// A position outside the list throws IndexOutOfBoundsException before anything is saved.
		selectedInfo = sbInfoList.get(position);
		model.saveSelectedPrinter(selectedInfo);// 保存设备

		// This block handles only Bluetooth entries and the block below handles only non-Bluetooth
		// ones, so each call takes at most one action.
		if (selectedInfo.getIsLocal() == 1) { // 本地优先
			if (selectedInfo.getIsBlue() == 1) { // 是否蓝牙
				getView().showConnectionChoice();
			}

		} else { // 只有远程
			if (selectedInfo.getIsBlue() == 1) { // 是否蓝牙
				if (selectedInfo.getIsNet() == 1) {
					getView().showConnectionChoice();
				} else {
					// A remote Bluetooth entry without network can only be reached over BLE.
					connectSelected();
				}
			}
		}

		if (selectedInfo.getIsLocal() == 1) { // 本地优先
			if (selectedInfo.getIsBlue() != 1) { // 是否非蓝牙
				handleSelected();
			}
		} else {
			if (selectedInfo.getIsBlue() != 1) { // 是否非蓝牙
				handleSelected();
			}
		}
	}

	@Override
	public void onResponse(final int requestId, final int state, final String msg) {
		super.onResponse(requestId, state, msg);
		// With state 1, msg holds the response body. Request 1 is the printer list from
		// loadBoundPrinters; request 2 is the delete from deletePrinter.
		if (state == 1) {
			if (requestId == 1) {
				final UserPrintInfo userPrintInfo = YMApp.gson.fromJson(msg, UserPrintInfo.class);
				// Merging the server list also clears scanning, even while the BLE scan may still
				// run, so startScan works again.
				addRemotePrinters(userPrintInfo.UserPrinters);
				scanning = false;
			} else if (requestId == 2) {
				AppUtils.showToast(getContext(), "打印机删除成功");
				getView().onPrinterDeleted();
			}
		}
	}

	@Override
	public void attachView(DeviceBindContract.DeviceBindView mvpView) {
		super.attachView(mvpView);
		// The model is created here, not in the constructor, so startScan and selectDevice need
		// attachView first.
		model = new DeviceBindModel();
	}

	@Override
	public void onDeviceFound(SBInfo info) {
		AppUtils.logInfo("UDP： " + info.toString());
		info.setIsLocal(1);
		addLocalDevice(info);
	}

	@Override
	protected void handleTcpData(TcpDataInfo dataInfo) {
		getView().dismissLoading();
		if (dataInfo.status == 0) {
			if (TextUtils.isEmpty(getCurrentSn())) {
				saveDefaultPrinter(selectedInfo);
				model.bindDevice(getContext(), new DevInfo(selectedInfo.getName(), localDevInfo.mac, selectedInfo.getIp(), localDevInfo.code));
			}
			finishWithLoginType(1);
		} else if (dataInfo.status == 2) {
			closeTcpConnection();
			bleManager.disconnect();
			getView().showNoAuth();
		}
	}

	/***
	 *  删除
	 *
	 */

	public void deletePrinter(String printerCode) {
		// Without an access token nothing is sent and the view gets no callback.
		if (!TextUtils.isEmpty(getAccessToken())) {
			final HashMap<String, Object> args = new HashMap<>(1);
			args.put("PrinterCodes", printerCode);
			postRequest("/prt/user/delBindPrinters", args, 2);
		}
	}

	/***
	 * 添加远程的打印机
	 */
	public void addRemotePrinters(ArrayList<UserPrintInfo.PrinterData> printers) {
		// Null or empty input leaves the list and view untouched.
		if (printers == null) {
			return;
		}
		if (printers.isEmpty()) {
			return;
		}
		if (sbInfoList == null) {
			sbInfoList = new ArrayList<>();
		}
		for (final UserPrintInfo.PrinterData printerData : printers) {
			final SBInfo printerInfo = new SBInfo(printerData.PrinterName, printerData.PrinterCode, printerData.BindEmail, printerData.IsRemote, printerData.IsAdmin, 1, printerData.PrinterStatus);
			addRemoteDevice(printerInfo);
		}
	}

	public void saveDefaultPrinter(SBInfo info) {
		model.saveDefaultPrinter(info);
	}

	public void onBlueDeviceFound(SBInfo info) {
		AppUtils.logInfo("蓝牙： " + info.toString());
		// Set before the merge so addBlueDevice copies isBlue 1 onto a LAN or server entry.
		info.setIsBlue(1);
		addBlueDevice(info);
	}

	public boolean isBluetoothOn() {
		return bleManager.isBluetoothEnabled();
	}

	@Override
	protected void onTcpConnectFailed() {
		getView().dismissLoading();
		AppUtils.showToast(getContext(), "连接打印机失败");
	}

	public boolean isBleSupported() {
		return bleManager.isBleSupported();
	}

	/**
	 * Returns false while a scan is flagged. scanning becomes true only when BLE is supported, so
	 * without BLE repeated calls are never blocked.
	 */
	public boolean startScan() {
		if (scanning) {
			return false;
		}
		sbInfoList.clear();
		getView().onDeviceListChanged();
		scanning = bleManager.isBleSupported();
		model.searchDevice(this);
		startBleScan();
		loadBoundPrinters();
		return true;
	}

	public void startBleScan() {
		if (!bleManager.isBleSupported()) {
			return;
		}
		bleManager.setScanListener(new ScanListener() {

			@Override
			public void onSearchFinished() {
				scanning = false;
			}

			@Override
			public void onDeviceFound(BluetoothDevice device) {
				SBInfo info = new SBInfo();
				String name = device.getName();
				info.setName(name);
				// The sn is the BLE name without its first two characters, so XY123 gives 123,
				// which lets this hit merge with a LAN or server entry. The name must be non-null
				// and at least two characters long.
				info.setSn(name.substring(2, name.length()));
				info.setMac(device.getAddress());
				onBlueDeviceFound(info);
			}
		});
		bleManager.startSearch();
	}

	public void stopScan() {
		bleManager.stopSearch(true);
		// Stops the model's search and its requests for getOwner.
		model.stopSearchAndCancelRequests(getOwner());
	}

	public void loadBoundPrinters() {
		if (!TextUtils.isEmpty(getAccessToken())) {
			// Request id 1 sends the reply to the merge branch of onResponse.
			requestNoParams("/prt/user/getUserPrinters", 1, false);
		}
	}

	@Override
	public boolean isTcpAutoConnect() {
		// In this class the TCP link is only opened by connectSocket after a selection.
		return false;
	}

	public String getCurrentSn() {
		return model.getUserInfo().getSn();
	}

	@Override
	public void onLoadingCancelled() {
		super.onLoadingCancelled();
		if (requestMode == 3) {
			bleManager.connect(bleManager.getAddress());
		}
	}

	public void clearCurrentPrinter() {
		model.clearUserInfo();
	}

	public ArrayList<SBInfo> getSbInfoList() {
		return sbInfoList;
	}

	/**
	 * Not ready: connect to the selected mac. Ready on the same mac: just tell the view. Ready on
	 * another mac: disconnect, then connect. If the manager holds an address and the selected mac
	 * is empty, it returns without acting.
	 */
	public void connectSelected() {
		if (!bleManager.isReady()) { // 蓝牙未连接
			connectBle(selectedInfo.getMac());
		} else {
			if (!isTcpConnected()) {
				closeTcpConnection();
			}
			if (!TextUtils.isEmpty(bleManager.getAddress())) {
				if (TextUtils.isEmpty(selectedInfo.getMac())) {
					return;
				}
				if (bleManager.getAddress().equals(selectedInfo.getMac())) {
					getView().showBleConnected();
					return;
				}
			}
			bleManager.disconnect();
			connectBle(selectedInfo.getMac());
		}
	}

	/**
	 * For a local entry with no saved record and auth 0, it finishes at once, saving a record with
	 * an empty code only when no current sn exists. Non-zero auth shows no-auth instead. A saved
	 * record opens TCP with its code. A remote-only entry uses the same default rule and still
	 * finishes with type 2 after an offline warning. Example: current sn is B and the pick is A,
	 * so the default stays B.
	 */
	public void handleSelected() {
		if (selectedInfo.getIsLocal() == 1) { // 本地优先
			localDevInfo = model.getDevInfo(getContext(), selectedInfo.getSn());
			if (localDevInfo == null) {
				if (selectedInfo.getAuth() == 0) {
					if (TextUtils.isEmpty(getCurrentSn())) {
						saveDefaultPrinter(selectedInfo);
						model.saveDevice(getContext(), new DevInfo(selectedInfo.getName(), selectedInfo.getSn(), selectedInfo.getIp(), ""));
					} else {
						if (selectedInfo.getSn().equals(getCurrentSn())) {
							saveDefaultPrinter(selectedInfo);
						}
					}
					finishWithLoginType(1);
				} else {
					bleManager.disconnect();
					getView().showNoAuth();
				}
			} else {
				connectSocket(selectedInfo.getIp(), localDevInfo.code);
			}
		} else { // 只有远程
			if (TextUtils.isEmpty(getCurrentSn())) {
				saveDefaultPrinter(selectedInfo);
			} else {
				if (selectedInfo.getSn().equals(getCurrentSn())) {
					saveDefaultPrinter(selectedInfo);
				}
			}
			if (selectedInfo.getIsAdmin() == 0 && selectedInfo.getIsRemote() == 0) {
				AppUtils.showToast(getContext(), "打印机已离线，请选择其它打印机");
			}
			finishWithLoginType(2);
		}
	}
}
