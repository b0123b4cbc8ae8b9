/*
 * Shared static settings that the landing screen fills in and the rest of the app reads.
 */
package com.calravio.pickit.common;

/**
 * App-wide settings that the landing screen configures at start.
 */
public class Constants {
	public static final String PRINTER_TYPE_PREFS = "printer_type";
	public static final String CAMERA_CAPTURE_FILE_URI = "camera_capture_file_uri";

	public static int appPrinterType;
	public static int PRINT_WIDTH;
	public static int PRINT_HEIGHT;
	public static String shopURL;
	public static int printerType;
	/**
	 * Defaults to 1, so PreviewActivity allows a single copy until setMaxCopies raises it.
	 */
	public static int maxCopies = 1;

	public static void setPrinterType(int type) {
		printerType = type;
	}

	public static void setMaxCopies(int copies) {
		maxCopies = copies;
	}
}
