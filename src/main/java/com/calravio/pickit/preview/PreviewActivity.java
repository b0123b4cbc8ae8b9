/*
 * Builds a bitmap exactly the print size and shows it, then sends it to PrintService with the
 * chosen copy count. A picture is scaled to cover the whole print area, centred and cropped.
 * Without a picture, four colour bars are drawn. CameraPreviewActivity overrides pictureUri to
 * read its picture from an extra instead.
 */
package com.calravio.pickit.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calravio.pickit.common.Constants;
import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.print.ppvp.PrintService;
import com.calravio.sharperimagedock.R;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Shows the picture of the intent's data Uri (file, plain path or content Uri) filling the print
 * size, or a test picture without data, and prints it with 1 to Constants.maxCopies copies.
 */
public class PreviewActivity extends PickitActivity {
	Bitmap bitmap;
	int copies = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		int w = Constants.PRINT_WIDTH, h = Constants.PRINT_HEIGHT;
		// PRINT_WIDTH and PRINT_HEIGHT must already be positive, because createBitmap rejects a
		// zero size.
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		Uri uri = pictureUri();
		if (uri == null) {
			// Test pattern: with w 601, the bars span 0–150, 150–300, 300–450 and 450–601. The
			// multiplication happens before the division, so the last bar always reaches the right
			// edge.
			int[] bars = {Color.RED, Color.GREEN, Color.BLUE, Color.BLACK};
			for (int i = 0; i < 4; i++) {
				paint.setColor(bars[i]);
				canvas.drawRect(i * w / 4, 0, (i + 1) * w / 4, h, paint);
			}
		} else {
			try (InputStream in = "content".equals(uri.getScheme())
					? getContentResolver().openInputStream(uri) : new FileInputStream(uri.getPath())) {
				Bitmap p = BitmapFactory.decodeStream(in);
				// The larger ratio covers the whole area. For a 600x400 print and a 1200x1200
				// picture, s is max(0.5, 0.333) = 0.5, which gives 600x600.
				float s = Math.max((float) w / p.getWidth(), (float) h / p.getHeight());
				Matrix m = new Matrix();
				m.setScale(s, s);
				// Centres the scaled picture. In the example the offset is (0, -100), so 100 px
				// are cut from the top and from the bottom.
				m.postTranslate((w - s * p.getWidth()) / 2, (h - s * p.getHeight()) / 2);
				canvas.drawBitmap(p, m, paint);
			} catch (Exception e) {
				// Any failure to open or decode the picture, including a null decode result,
				// leaves the white page, which stays printable.
				Toast.makeText(this, R.string.picture_unreadable, Toast.LENGTH_LONG).show();
			}
		}
		((ImageView) findViewById(R.id.previewImage)).setImageBitmap(bitmap);
		setCopies(1);
	}

	protected Uri pictureUri() {
		return getIntent().getData();
	}

	void setCopies(int n) {
		// Clamped to 1..maxCopies. With maxCopies 3, pressing more at 3 stays at 3 and pressing
		// fewer at 1 stays at 1. If maxCopies is below 1, the count is always 1.
		copies = Math.max(1, Math.min(n, Constants.maxCopies));
		((TextView) findViewById(R.id.copiesText)).setText(String.valueOf(copies));
	}

	public void moreCopies(View view) {
		setCopies(copies + 1);
	}

	public void fewerCopies(View view) {
		setCopies(copies - 1);
	}

	public void print(View view) {
		Toast.makeText(this, PrintService.print(this, bitmap, copies) ? R.string.printing
				: R.string.no_printer, Toast.LENGTH_LONG).show();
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
