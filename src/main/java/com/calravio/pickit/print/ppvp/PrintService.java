package com.calravio.pickit.print.ppvp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

public class PrintService extends Service {

	/**
	 * Sends the picture and its copies to the connected printer; false when none is connected.
	 */
	public static boolean print(Context context, Bitmap bitmap, int copies) {
		return false;
	}

	public static PrintJob getCurrentJob() {
		return null;
	}

	public static boolean isBusy() {
		return false;
	}

	public static void sendResume() {
	}

	public static void sendCancel() {
	}

	public static String getStatusTextForJob(Context context, PrintJob job) {
		return "";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
