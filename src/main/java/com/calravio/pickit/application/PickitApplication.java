/*
 * Holds app-wide static state that activities report into. activityResumed and activityPaused
 * track the visible activity, start the P2P and print services when needed, and run a 5-second
 * poll. The poll reads the current print job from PrintService and, for selected statuses, shows
 * one shared dialog whose buttons resume, cancel or open the shop page. The same poll shows
 * firmware upgrade success or fail dialogs requested through static flags. stillActive and
 * getActivityVisible report whether the app counts as in use, and exitApp with closeOnResume
 * closes activities as they come back.
 */
package com.calravio.pickit.application;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calravio.pickit.R;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.print.ppvp.AccessoryHandler;
import com.calravio.pickit.print.ppvp.DeviceButtonListener;
import com.calravio.pickit.print.ppvp.P2PService;
import com.calravio.pickit.print.ppvp.PrintJob;
import com.calravio.pickit.print.ppvp.PrintService;

public class PickitApplication extends Application {
	public static boolean applicationActive = false;
	/**
	 * Once exitApp sets this, every activity that reports a resume finishes at once instead of
	 * registering, so the back stack unwinds.
	 */
	public static boolean closeOnResume = false;
	/**
	 * The last resumed activity, or null after a pause. The poll and exitApp use it as the context
	 * for dialogs and system services.
	 */
	public static PickitActivity currentActivity;

	/**
	 * Only logs; the IBinder is ignored, so the binding matters only for keeping the service
	 * bound.
	 */
	private static ServiceConnection p2pServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("test", "SERVICES CONNECTED");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("test", "SERVICES DISCONNECTED");
		}
	};

	private static ServiceConnection printServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("test", "SERVICE CONNECTED");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("test", "SERVICE DISCONNECTED");
		}
	};
	/**
	 * Wall-clock stamps from System.currentTimeMillis, set on resume and on pause and compared in
	 * stillActive.
	 */
	static long lastVisibleTime;
	static long lastPauseTime;
	/**
	 * stillActive compares with <=, so exactly 30000 ms after a pause still counts as active.
	 */
	public static int activeTimeout = 30000;// 30 seconds after pause
	/**
	 * True between a resume of any activity other than AccessoryHandler and the next pause. It
	 * gates the poll and feeds stillActive.
	 */
	private static boolean activityVisible;

	static DeviceButtonListener deviceButtonListener;

	/**
	 * Created during class initialization, so it binds to that thread's Looper, and the poll and
	 * all its reposts run there.
	 */
	static Handler timerHandler = new Handler();
	// Polls the current print job every 5 seconds while an activity is visible
	static Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// After a pause this run does nothing and does not repost, so the poll chain stops
			// until the next resume schedules it.
			if (activityVisible) {
				PrintJob job = PrintService.getCurrentJob();
				if (job != null) {
					// Status 4 with param 4 or 5 opens the error dialog, and status 3 closes it.
					// showingDialog stops a second dialog from stacking while one is open.
					if (job.currentStatus == 4
							&& (job.statusParam1 == 4 || job.statusParam1 == 5)) {
						if (!showingDialog) {
							showingDialog = true;
							String message = PrintService.getStatusTextForJob(
									currentActivity, job);
							dialog = new Dialog(currentActivity);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.getWindow().setBackgroundDrawable(
									new ColorDrawable(android.graphics.Color.TRANSPARENT));
							dialog.setContentView(R.layout.dialog_connect_message);

							try {
								TextView tv = (TextView) dialog
										.findViewById(R.id.textview_dialog_connect);
								tv.setText(message);

								TextView ok = (TextView) dialog
										.findViewById(R.id.imageview_dialog_connect_message_ok);

								// Param 4 adds a cancel button and a shop link and appends extra
								// error text; param 5 gets only the OK button.
								if (job.statusParam1 == 4) {
									try {
										TextView cancel = (TextView) dialog
												.findViewById(R.id.imageview_dialog_connect_message_cancel);
										cancel.setVisibility(View.VISIBLE);
										cancel.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// The shared dialog state is cleared before the
												// cancel is sent, so a later poll can open a fresh
												// dialog.
												dialog.dismiss();
												dialog = null;
												showingDialog = false;
												PrintService.sendCancel();
											}
										});
									} catch (Exception ex) {
									}

									try {
										View shop = dialog.findViewById(R.id.relativelayout_dialog_shop);
										shop.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
												dialog = null;
												showingDialog = false;

												Intent i = new Intent(
														Intent.ACTION_VIEW);
												i.setData(Uri.parse(Constants.shopURL));
												currentActivity
														.startActivity(i);
											}
										});
										// The extra text is appended only if the shop view was
										// found, because this line runs after that lookup inside
										// the same try.
										tv.setText(message+currentActivity.getString(R.string.printacase_ribbon_paper_error));
									} catch (Exception ex) {
									}

									// With secondary param 41 the OK button is hidden, which
									// leaves cancel or shop as the only ways to close the
									// non-cancellable dialog.
									if (job.statusParam2 == 41) {
										ok.setVisibility(View.GONE);
									}

								}

								ok.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										dialog = null;
										showingDialog = false;
										PrintService.sendResume();
									}
								});

								// Not cancellable, so back or an outside tap cannot close it and
								// leave showingDialog stuck at true.
								dialog.setCancelable(false);
								dialog.show();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else if (job.currentStatus == 3) {
						// Clearing all three values lets a later error status open a new dialog.
						if (showingDialog && dialog != null) {
							dialog.dismiss();
							dialog = null;
							showingDialog = false;
						}
					}

				}

				if (showUpgradeSuccess) {
					// The dialog waits 12 s unless in Bluetooth mode, 2 s then. The wait is a later
					// run of this poll, so the handler's thread is not blocked.
					if (upgradeSuccessDue == 0) {
						// The deadline is stamped once, on the first run that sees the flag.
						// uptimeMillis is the same clock that postAtTime uses.
						upgradeSuccessDue = SystemClock.uptimeMillis()
								+ (P2PService.useBluetoothMode ? 2000 : 12000);
					}
					if (SystemClock.uptimeMillis() < upgradeSuccessDue) {
						// Returning here skips the usual 5-second repost, and postAtTime alone
						// schedules the next run. For example, outside Bluetooth mode that run
						// comes 12 s after the flag was first seen.
						timerHandler.postAtTime(this, upgradeSuccessDue);
						return;
					}
					// Resetting the deadline lets the next upgrade success start a fresh wait.
					upgradeSuccessDue = 0;
					showUpgradeSuccess = false;
					Log.d("test", "showing firmware success dialog");

					// Any open job dialog is replaced by the success dialog.
					if (showingDialog && dialog != null) {
						dialog.dismiss();
						dialog = null;
						showingDialog = false;
					}

					if (!showingDialog) {
						showingDialog = true;
						String message = PrintService.getStatusTextForJob(
								currentActivity, job);
						dialog = new Dialog(currentActivity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(android.graphics.Color.TRANSPARENT));
						dialog.setContentView(R.layout.dialog_connect_message);

						TextView tv = (TextView) dialog.findViewById(R.id.textview_dialog_connect);
						tv.setText(message);
						try {
							TextView ok = (TextView) dialog
									.findViewById(R.id.imageview_dialog_connect_message_ok);
							ok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// OK exits the app: exitApp sets closeOnResume and finishes
									// the current activity, and the dialog is dismissed afterward.
									showingDialog = false;
									exitApp();
									dialog.dismiss();

								}
							});
							dialog.setCancelable(false);
							dialog.show();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				// The fail dialog shows on the next poll with no wait and a fixed English message,
				// and its OK button only closes it.
				if (showUpgradeFail) {
					showUpgradeFail = false;
					Log.d("test", "showing firmware fail dialog");
					if (showingDialog && dialog != null) {
						dialog.dismiss();
						dialog = null;
						showingDialog = false;
					}
					if (!showingDialog) {
						showingDialog = true;
						dialog = new Dialog(currentActivity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(android.graphics.Color.TRANSPARENT));
						dialog.setContentView(R.layout.dialog_connect_message);
						TextView tv = (TextView) dialog.findViewById(R.id.textview_dialog_connect);
						tv.setText("Update failed: Connection Lost");
						try {
							TextView ok = (TextView) dialog
									.findViewById(R.id.imageview_dialog_connect_message_ok);
							ok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showingDialog = false;
									dialog.dismiss();
								}
							});
							dialog.setCancelable(false);
							dialog.show();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				// Reposting itself keeps the poll at 5-second intervals while an activity stays
				// visible.
				timerHandler.postDelayed(this, 5000);
			}
		}
	};

	/**
	 * Called on each activity resume. Notification channels are created once per process. With
	 * closeOnResume set, the activity just finishes. Otherwise both services are started if
	 * P2PService reports inactive, the device list is emptied, the button listener is fetched for
	 * this activity, and it becomes currentActivity.
	 */
	public static void activityResumed(PickitActivity acty) {
		Log.d("test", "activityResumed: "+closeOnResume);
		if(!channelsInitialized){
			initChannels(acty);
			channelsInitialized=true;
		}
		if (closeOnResume) {
			acty.finish();
		} else {
			if (!P2PService.isActive()) {
				Log.d("test", "P2PService not active anymore...");
				Intent p2pServiceIntent = new Intent(acty, P2PService.class);
				acty.startService(p2pServiceIntent);

				Intent printServiceIntent = new Intent(acty, PrintService.class);
				acty.startService(printServiceIntent);
			}

			// Emptied on every resume, so devices found before this resume are dropped.
			P2PService.availableDevices.clear();

			deviceButtonListener = DeviceButtonListener.getInstance(acty);

			currentActivity = acty;

			// The poll is scheduled only when no activity was visible, so moving between screens
			// does not stack extra poll chains. removeCallbacks drops any pending run first.
			if (!activityVisible) {
				timerHandler.removeCallbacks(timerRunnable);
				timerHandler.postDelayed(timerRunnable, 5000);
			}
			Log.d("test", ":::"+currentActivity.getClass()+":"+AccessoryHandler.class);
			// AccessoryHandler resumes without counting as visible, so the poll scheduled above
			// finds activityVisible false and stops.
			if(currentActivity.getClass() != AccessoryHandler.class)
			{
				activityVisible = true;
			}
			else
			{
				Log.d("test","Activity not actually  visible");
			}
			lastVisibleTime = System.currentTimeMillis();
			Log.d("test", "resumed");
		}
	}

	/**
	 * Cancels the pending poll and clears the visible activity. lastPauseTime starts the
	 * activeTimeout window that stillActive checks.
	 */
	public static void activityPaused() {
		timerHandler.removeCallbacks(timerRunnable);
		activityVisible = false;
		currentActivity = null;
		lastPauseTime = System.currentTimeMillis();
		Log.d("test", "paused");
	}

	/**
	 * Returns true while a print is busy, once an activity has been visible for over 1 s since its
	 * resume, or within activeTimeout of the last pause. For example, 20 s after a pause gives
	 * 20000 <= 30000, which is true.
	 */
	public static boolean stillActive() {
		if (PrintService.isBusy()) {
			return true;
		}
		long currentTime = System.currentTimeMillis();
		if (activityVisible && (currentTime - lastVisibleTime) > 1000) {
			return true;
		}
		return (currentTime - lastPauseTime) <= activeTimeout;
	}

	/**
	 * Reopens LandingActivity by a component name built from this package, with ShowGallery set to
	 * false. REORDER_TO_FRONT brings an existing instance forward rather than stacking a new one.
	 */
	public static void startActivityWithGallery(Context context) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("ShowGallery", false);

		ComponentName cn = ComponentName.unflattenFromString(context.getPackageName()
				+ "/com.calravio.pickit.LandingActivity");
		intent.setComponent(cn);
		context.startActivity(intent);
	}

	public static boolean getActivityVisible() {
		return (activityVisible || PrintService.isBusy());
	}

	/**
	 * Each service is both bound and started, and the explicit start keeps it running after
	 * unbindServices drops the bindings. A null activity does nothing.
	 */
	public static void startServices(Activity currentActivity) {
		if (currentActivity != null) {
			Log.d("test", "STARTING SERVICES");
			Intent p2pServiceIntent = new Intent(currentActivity, P2PService.class);
			currentActivity.bindService(p2pServiceIntent, p2pServiceConnection,
					Activity.BIND_AUTO_CREATE);
			currentActivity.startService(p2pServiceIntent);

			Intent printServiceIntent = new Intent(currentActivity, PrintService.class);
			currentActivity.bindService(printServiceIntent, printServiceConnection,
					Activity.BIND_AUTO_CREATE);
			currentActivity.startService(printServiceIntent);
		}
	}

	/**
	 * Releases startServices' bindings when the activity is destroyed. The services keep running.
	 */
	public static void unbindServices(Activity activity) {
		try {
			activity.unbindService(p2pServiceConnection);
			activity.unbindService(printServiceConnection);
		} catch (IllegalArgumentException e) {
			// Not bound: startServices did not run for this activity.
		}
	}

	/**
	 * Cancels the notification with this fixed id, then sets closeOnResume so each activity
	 * finishes as it resumes, and finishes the current one.
	 */
	public static void exitApp() {
		Log.d("test", "Exiting app...");
		try {
			NotificationManager notificationManager = (NotificationManager) currentActivity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(56065);
		} catch (Exception ex) {
		}
		closeOnResume = true;
		currentActivity.finish();
	}

	/**
	 * The single dialog shared by the poll. showingDialog tracks it, and each button handler
	 * resets both.
	 */
	static Dialog dialog;
	static boolean showingDialog = false;
	public static boolean showUpgradeSuccess = false, showUpgradeFail = false;
	/**
	 * The uptimeMillis deadline for the success dialog; 0 means no wait is running.
	 */
	static long upgradeSuccessDue;

	static boolean channelsInitialized=false;

	/**
	 * Below Android O channels do not exist, so nothing is done. Otherwise this creates the
	 * low-importance "printing" channel, and creating an existing channel again leaves it
	 * unchanged.
	 */
	static void initChannels(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		Log.d("test", "Initializing channels");
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		NotificationChannel channel = new NotificationChannel("printing",
				"printing", NotificationManager.IMPORTANCE_LOW);
		channel.setDescription("printing");
		notificationManager.createNotificationChannel(channel);
	}
}
