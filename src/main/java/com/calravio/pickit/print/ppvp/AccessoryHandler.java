package com.calravio.pickit.print.ppvp;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.calravio.pickit.commonui.PickitActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Opened by Android when the printer is attached as a USB accessory: hands the accessory's streams
 * on as the connected printer and closes.
 */
public class AccessoryHandler extends PickitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UsbManager manager = (UsbManager) getSystemService(USB_SERVICE);
		UsbAccessory[] accessories = manager.getAccessoryList();
		ParcelFileDescriptor fd = accessories == null ? null : manager.openAccessory(accessories[0]);
		if (fd != null) {
			DeviceButtonListener.controller = new PrintController(fd,
					new FileInputStream(fd.getFileDescriptor()),
					new FileOutputStream(fd.getFileDescriptor()), 3);
		}
		finish();
	}
}
