package com.calravio.pickit.print.ppvp;

import android.content.Context;

public class DeviceButtonListener {
	public static boolean listenOnWiFiAlso;
	static DeviceButtonListener instance;

	public static DeviceButtonListener getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceButtonListener();
		}
		return instance;
	}

	public static PrintController getPrintController() {
		return null;
	}
}
