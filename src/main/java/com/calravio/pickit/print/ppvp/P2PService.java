package com.calravio.pickit.print.ppvp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.calravio.pickit.application.PickitApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches for the printer while the app is active. WiFi Direct peers named "Direct-" + brandName
 * + "-…" fill p2pList; a printer reached at the group owner's address (after startConnection) or
 * at the gateway of the current WiFi network (the printer's own network) becomes availableDevices'
 * entry. Every 3 seconds each registered handler gets a device-list message.
 */
public class P2PService extends Service {
	public static int printerType;
	public static String brandName, brandName1, brandName2;
	public static boolean useAccessoryMode, disableWifiWidi, useBluetoothMode;
	public static boolean appInitializationDone, cannotConnect, widiConnectionInProgress;
	public static String connectingP2PDeviceName;
	public static List<PrinterDevice> availableDevices = new ArrayList<>();
	public static List<Object> p2pList = new ArrayList<>();

	static List<Handler> handlers = new ArrayList<>();
	static P2PService instance;
	static InetAddress groupOwner;
	final Handler handler = new Handler(Looper.getMainLooper());
	WifiP2pManager manager;
	WifiP2pManager.Channel channel;

	public static class PrinterDevice {
		public String deviceName;
		public int batteryLevel;
		public int connectionType;
	}

	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			WifiP2pDeviceList peers = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
			WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
			if (peers != null) {
				p2pList.clear();
				for (WifiP2pDevice d : peers.getDeviceList()) {
					if (d.deviceName.startsWith("Direct-" + brandName + "-")) {
						p2pList.add(d);
					}
				}
			}
			if (info != null && info.groupFormed) {
				groupOwner = info.groupOwnerAddress;
				widiConnectionInProgress = false;
			}
		}
	};

	public static boolean isActive() {
		return instance != null;
	}

	public static void registerDeviceListChangeHandler(Handler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public static void unRegisterDeviceListChangeHandler(Handler handler) {
		handlers.remove(handler);
	}

	/**
	 * Connects to a WiFi Direct peer from p2pList; the printer is then reached at the group
	 * owner's address.
	 */
	public static void startConnection(Object device) {
		WifiP2pDevice d = (WifiP2pDevice) device;
		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = d.deviceAddress;
		widiConnectionInProgress = true;
		connectingP2PDeviceName = d.deviceName;
		instance.manager.connect(instance.channel, config, new WifiP2pManager.ActionListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int reason) {
				widiConnectionInProgress = false;
				cannotConnect = true;
			}
		});
	}

	@Override
	public void onCreate() {
		instance = this;
		p2pList.clear();
		groupOwner = null;
		manager = (WifiP2pManager) getSystemService(WIFI_P2P_SERVICE);
		channel = manager.initialize(this, getMainLooper(), null);
		IntentFilter filter = new IntentFilter(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		registerReceiver(receiver, filter);
		handler.postDelayed(this::search, 3000);
	}

	/**
	 * One search round: stops the service once the app is no longer active, else asks for peers
	 * and polls the printer off the main thread, then reports.
	 */
	void search() {
		if (!PickitApplication.stillActive()) {
			instance = null;
			stopSelf();
			return;
		}
		if (!disableWifiWidi) {
			manager.discoverPeers(channel, null);
		}
		new Thread(() -> {
			try {
				poll();
			} finally {
				handler.post(this::report);
			}
		}).start();
	}

	/**
	 * Connects to the printer when none is connected yet, then reads its status; a printer that
	 * stops answering is dropped.
	 */
	void poll() {
		PrintController pc = DeviceButtonListener.controller;
		if (pc == null) {
			InetAddress address = groupOwner;
			try {
				if (address == null) {
					int g = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE))
							.getDhcpInfo().gateway;
					if (g == 0) {
						return;
					}
					address = InetAddress.getByAddress(new byte[]{(byte) g, (byte) (g >> 8),
							(byte) (g >> 16), (byte) (g >> 24)});
				}
				Socket s = new Socket();
				s.connect(new InetSocketAddress(address, PrintController.port), 3000);
				pc = new PrintController(s, s.getInputStream(), s.getOutputStream(), 1);
				DeviceButtonListener.controller = pc;
			} catch (IOException e) {
				if (address == groupOwner) {
					groupOwner = null;
					cannotConnect = true;
				}
				return;
			}
		}
		try {
			pc.status();
		} catch (IOException e) {
			pc.close();
			DeviceButtonListener.controller = null;
		}
	}

	void report() {
		availableDevices.clear();
		PrintController pc = DeviceButtonListener.controller;
		if (pc != null && pc.name != null) {
			PrinterDevice d = new PrinterDevice();
			d.deviceName = pc.name;
			d.batteryLevel = pc.batteryLevel;
			d.connectionType = pc.type;
			availableDevices.add(d);
			DeviceButtonListener.check(pc);
		}
		for (Handler h : handlers) {
			h.sendEmptyMessage(0);
		}
		handler.postDelayed(this::search, 3000);
	}

	@Override
	public void onDestroy() {
		instance = null;
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
