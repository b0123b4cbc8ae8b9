package com.calravio.pickit.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.provider.Settings;

import com.calravio.pickit.R;
import com.calravio.pickit.print.ppvp.DeviceButtonListener;
import com.calravio.pickit.print.ppvp.PrintController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {

	public static void unpackZipToCache(Context context, String name) {
		unpackZipToCache(context, name, true);
	}

	/**
	 * Unzips the asset name.zip into the cache folder of the same name. With overwrite false an
	 * already unpacked folder is kept as it is.
	 */
	public static void unpackZipToCache(Context context, String name, boolean overwrite) {
		File dir = new File(context.getCacheDir(), name);
		if (!overwrite && dir.isDirectory()) {
			return;
		}
		try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(name + ".zip"))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					copyFile(zip, out);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Radii in the order top-left, top-right, bottom-right, bottom-left.
	 */
	public static void setCornerRadius(GradientDrawable drawable, float topLeft, float topRight,
									   float bottomRight, float bottomLeft) {
		drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
				bottomRight, bottomRight, bottomLeft, bottomLeft});
	}

	/**
	 * Tells the user that the WiFi Direct link failed and offers the WiFi settings to join the
	 * printer's network by hand.
	 */
	public static void showLollipopAlert(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.lollipop_alert)
				.setPositiveButton(R.string.ok, (dialog, which) ->
						activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)))
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * Answers through the handler: what 1 when the connected printer's firmware is older than
	 * every FIRMWARE_* figure set of its major version (a checksum 0 matches any), else 0.
	 */
	public static void checkUpdateAvailable(Context context, Handler handler) {
		PrintController pc = DeviceButtonListener.getPrintController();
		int[][] sets = {{PrintController.FIRMWARE_MAJOR_VERSION_MRVL,
				PrintController.FIRMWARE_MINOR_VERSION_MRVL, PrintController.FIRMWARE_MRVL_CHECKSUM},
				{PrintController.FIRMWARE_MAJOR_VERSION_MRVL_3,
						PrintController.FIRMWARE_MINOR_VERSION_MRVL_3, PrintController.FIRMWARE_MRVL_CHECKSUM_3},
				{PrintController.FIRMWARE_MAJOR_VERSION_MRVL_4,
						PrintController.FIRMWARE_MINOR_VERSION_MRVL_4, PrintController.FIRMWARE_MRVL_CHECKSUM_4}};
		boolean known = false, current = false;
		for (int[] f : sets) {
			if (pc != null && f[0] == pc.firmwareMajor) {
				known = true;
				current |= pc.firmwareMinor > f[1]
						|| pc.firmwareMinor == f[1] && (f[2] == 0 || f[2] == pc.firmwareChecksum);
			}
		}
		handler.sendEmptyMessage(known && !current ? 1 : 0);
	}
}
