package com.calravio.pickit.print.ppvp;

import android.content.Context;

import com.calravio.pickit.ActionCapture.ActionCapture;
import com.calravio.pickit.application.PickitApplication;

/**
 * Holds the connected printer and turns presses of its button into a MiniShot.
 */
public class DeviceButtonListener {
	public static boolean listenOnWiFiAlso;
	static DeviceButtonListener instance;
	static PrintController controller;

	public static DeviceButtonListener getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceButtonListener();
		}
		return instance;
	}

	public static PrintController getPrintController() {
		return controller;
	}

	/**
	 * Called on the main thread after each status read: a press (over WiFi only with
	 * listenOnWiFiAlso) takes a MiniShot while ActionCapture is open.
	 */
	static void check(PrintController pc) {
		if (pc.buttonPressed) {
			pc.buttonPressed = false;
			if ((pc.type == 3 || listenOnWiFiAlso)
					&& PickitApplication.currentActivity instanceof ActionCapture) {
				((ActionCapture) PickitApplication.currentActivity).takeShot();
			}
		}
	}
}
