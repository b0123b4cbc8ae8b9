package com.calravio.pickit.print.ppvp;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class P2PService extends Service {
	public static int printerType;
	public static String brandName, brandName1, brandName2;
	public static boolean useAccessoryMode, disableWifiWidi, useBluetoothMode;
	public static boolean appInitializationDone, cannotConnect, widiConnectionInProgress;
	public static String connectingP2PDeviceName;
	public static List<PrinterDevice> availableDevices = new ArrayList<>();
	public static List<Object> p2pList = new ArrayList<>();

	public static class PrinterDevice {
		public String deviceName;
		public int batteryLevel;
		public int connectionType;
	}

	public static boolean isActive() {
		return false;
	}

	public static void registerDeviceListChangeHandler(Handler handler) {
	}

	public static void unRegisterDeviceListChangeHandler(Handler handler) {
	}

	public static void startConnection(Object device) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
