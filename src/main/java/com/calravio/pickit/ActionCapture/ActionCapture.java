/*
 * Lets the user take a shot with the connected printer's camera, shows it, and opens it for
 * printing. The shutter button and the printer's own button both end in takeShot, which writes the
 * picture to one cache file off the main thread and then shows it on the main thread. print hands
 * that same file to PreviewActivity, so it prints whatever the latest shot wrote.
 */
package com.calravio.pickit.ActionCapture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.pickit.print.ppvp.DeviceButtonListener;
import com.calravio.pickit.print.ppvp.PrintController;
import com.calravio.sharperimagedock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * MiniShot: shots from the printer's own camera, shown here and printed through PreviewActivity.
 */
public class ActionCapture extends PickitActivity {
	File shotFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_capture);
		// Every shot overwrites this one file, so PreviewActivity always receives the newest shot.
		shotFile = new File(getCacheDir(), "minishot.png");
	}

	public void shutter(View view) {
		takeShot();
	}

	/**
	 * Takes a MiniShot; called on the main thread by the shutter and by the printer's button.
	 * The shot is saved to shotFile off the main thread, then shown.
	 */
	public void takeShot() {
		// The controller is read once into a final local, so the background thread keeps using
		// this printer even if the shared controller is replaced meanwhile.
		final PrintController controller = DeviceButtonListener.getPrintController();
		if (controller == null) {
			Toast.makeText(this, R.string.no_printer, Toast.LENGTH_LONG).show();
			return;
		}
		new Thread(() -> {
			try {
				Bitmap shot = controller.takeShot();
				try (FileOutputStream out = new FileOutputStream(shotFile)) {
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					shot.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				// The view is updated only after the file is fully written, so the print button
				// turns on only once print has a complete file to hand over.
				runOnUiThread(() -> {
					((ImageView) findViewById(R.id.shotImage)).setImageBitmap(shot);
					findViewById(R.id.printButton).setEnabled(true);
				});
			} catch (IOException e) {
				// Only a failed write lands here; the image already shown and the print button's
				// state stay unchanged.
				runOnUiThread(() -> Toast.makeText(this, R.string.shot_failed, Toast.LENGTH_LONG).show());
			}
		}).start();
	}

	public void print(View view) {
		startActivity(new Intent(this, PreviewActivity.class).setData(Uri.fromFile(shotFile)));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void close(View view) {
		finish();
		overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
	}
}
