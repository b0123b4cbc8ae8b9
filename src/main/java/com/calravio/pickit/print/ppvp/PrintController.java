package com.calravio.pickit.print.ppvp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One connected printer, over one stream pair (a WiFi socket or the USB accessory). The protocol
 * is line based: the app sends a command line, the printer answers with one line.
 * STATUS -> name|battery|firmware major|minor|checksum|camera 0/1|job status|param1|param2|button 0/1;
 * PRINT copies length + the image bytes -> OK; RESUME -> OK; CANCEL -> OK;
 * SHOT -> length, then the image bytes (0 without a camera).
 */
public class PrintController {
	/**
	 * The printer's TCP port.
	 */
	public static int port = 9100;
	public static boolean cameraAvailable;
	public static int FIRMWARE_MAJOR_VERSION_MRVL, FIRMWARE_MINOR_VERSION_MRVL, FIRMWARE_MRVL_CHECKSUM;
	public static int FIRMWARE_MAJOR_VERSION_MRVL_3, FIRMWARE_MINOR_VERSION_MRVL_3, FIRMWARE_MRVL_CHECKSUM_3;
	public static int FIRMWARE_MAJOR_VERSION_MRVL_4, FIRMWARE_MINOR_VERSION_MRVL_4, FIRMWARE_MRVL_CHECKSUM_4;

	public int batteryLevel;
	public int firmwareMajor, firmwareMinor, firmwareChecksum;
	String name;
	/**
	 * PrinterDevice.connectionType: 1 WiFi, 3 USB accessory.
	 */
	final int type;
	/**
	 * Set by a status that reports a button press; cleared by DeviceButtonListener.
	 */
	boolean buttonPressed;
	final PrintJob job = new PrintJob();
	final Closeable link;
	final DataInputStream in;
	final OutputStream out;

	PrintController(Closeable link, InputStream in, OutputStream out, int type) {
		this.link = link;
		this.in = new DataInputStream(in);
		this.out = out;
		this.type = type;
	}

	synchronized String send(String command, byte[] data) throws IOException {
		out.write((command + "\n").getBytes());
		if (data != null) {
			out.write(data);
		}
		out.flush();
		String line = in.readLine();
		if (line == null) {
			throw new EOFException();
		}
		return line;
	}

	void status() throws IOException {
		String[] f = send("STATUS", null).split("\\|");
		name = f[0];
		batteryLevel = Integer.parseInt(f[1]);
		firmwareMajor = Integer.parseInt(f[2]);
		firmwareMinor = Integer.parseInt(f[3]);
		firmwareChecksum = Integer.parseInt(f[4]);
		cameraAvailable = f[5].equals("1");
		job.currentStatus = Integer.parseInt(f[6]);
		job.statusParam1 = Integer.parseInt(f[7]);
		job.statusParam2 = Integer.parseInt(f[8]);
		buttonPressed |= f[9].equals("1");
	}

	/**
	 * Asks the printer's camera for a MiniShot; blocks, so it runs off the main thread.
	 */
	public synchronized Bitmap takeShot() throws IOException {
		byte[] b = new byte[Integer.parseInt(send("SHOT", null))];
		in.readFully(b);
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	void close() {
		try {
			link.close();
		} catch (IOException e) {
		}
	}
}
