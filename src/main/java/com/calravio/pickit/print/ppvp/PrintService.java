package com.calravio.pickit.print.ppvp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import com.calravio.pickit.R;

import java.io.ByteArrayOutputStream;

/**
 * Sends print jobs to the connected printer and follows their status.
 */
public class PrintService extends Service {
	static PrintJob currentJob;
	static boolean busy;

	/**
	 * Sends the picture and its copies to the connected printer; false when none is connected.
	 * The job runs on a background thread, which polls the printer until the job ends, while the
	 * ongoing notification 56065 shows.
	 */
	public static boolean print(Context context, Bitmap bitmap, final int copies) {
		final PrintController pc = DeviceButtonListener.getPrintController();
		if (pc == null) {
			return false;
		}
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		currentJob = pc.job;
		currentJob.currentStatus = 3;
		busy = true;
		final NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		final Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, "printing") : new Notification.Builder(context);
		nm.notify(56065, builder
				.setSmallIcon(R.drawable.printer_done)
				.setContentTitle(context.getString(R.string.ppvp_printing))
				.setOngoing(true).build());
		new Thread(() -> {
			try {
				pc.send("PRINT " + copies + " " + png.size(), png.toByteArray());
				for (pc.status(); pc.job.currentStatus != 0; pc.status()) {
					Thread.sleep(500);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			busy = false;
			nm.cancel(56065);
		}).start();
		return true;
	}

	public static PrintJob getCurrentJob() {
		return currentJob;
	}

	public static boolean isBusy() {
		return busy;
	}

	public static void sendResume() {
		send("RESUME");
	}

	public static void sendCancel() {
		send("CANCEL");
	}

	/**
	 * Sends the command off the main thread and reads the job's new status.
	 */
	static void send(final String command) {
		final PrintController pc = DeviceButtonListener.getPrintController();
		new Thread(() -> {
			try {
				pc.send(command, null);
				pc.status();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	/**
	 * The job's status in words; a null job is the firmware-upgrade success.
	 */
	public static String getStatusTextForJob(Context context, PrintJob job) {
		return context.getString(job == null ? R.string.ppvp_firmware_updated
				: job.currentStatus == 3 ? R.string.ppvp_printing
				: job.currentStatus != 4 ? R.string.ppvp_ready
				: job.statusParam1 == 4 ? R.string.ppvp_out_of_paper : R.string.ppvp_stopped);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
