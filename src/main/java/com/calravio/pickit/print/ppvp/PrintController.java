package com.calravio.pickit.print.ppvp;

import android.graphics.Bitmap;

import java.io.IOException;

public class PrintController {
	public static boolean cameraAvailable;
	public static int FIRMWARE_MAJOR_VERSION_MRVL, FIRMWARE_MINOR_VERSION_MRVL, FIRMWARE_MRVL_CHECKSUM;
	public static int FIRMWARE_MAJOR_VERSION_MRVL_3, FIRMWARE_MINOR_VERSION_MRVL_3, FIRMWARE_MRVL_CHECKSUM_3;
	public static int FIRMWARE_MAJOR_VERSION_MRVL_4, FIRMWARE_MINOR_VERSION_MRVL_4, FIRMWARE_MRVL_CHECKSUM_4;

	public int batteryLevel;

	/**
	 * Asks the printer's camera for a MiniShot; blocks, so it runs off the main thread.
	 */
	public Bitmap takeShot() throws IOException {
		return null;
	}
}
