/*
 * Lists the phone's photo folders by their newest photo, and sends a tapped folder's bucket id to
 * GalleryScrollActivity. query builds items together with bucketIds, which keeps one bucket id for
 * each item. The grid adapter receives items and loadQueue. The loader thread takes the holders
 * queued in loadQueue, decodes small thumbnails, and sets them on the main thread. Subclasses
 * change only load and the tap action, so they reuse this grid and loader.
 */
package com.calravio.pickit.gallery;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.sharperimagedock.R;
import com.pelratia.gallery.adapters.FolderViewAdapter;
import com.pelratia.gallery.data.BitmapViewHolder;
import com.pelratia.gallery.data.GalleryItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The phone's photo folders, each shown by its newest photo. The loader thread fills in the
 * thumbnails that the adapter queues.
 */
public class GalleryActivity extends PickitActivity implements AdapterView.OnItemClickListener, Runnable {

	final List<GalleryItem> items = new ArrayList<>();
	/** Bucket id of each entry of items. */
	final List<String> bucketIds = new ArrayList<>();
	/**
	 * Filled by the adapter; take() blocks the loader thread until a holder arrives.
	 */
	final LinkedBlockingQueue<BitmapViewHolder> loadQueue = new LinkedBlockingQueue<>();
	Thread loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		// items must be filled before the adapter is built on them.
		load();
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) findViewById(R.id.gallery_grid);
		grid.setAdapter(new FolderViewAdapter(this, items, loadQueue, 0, false));
		grid.setOnItemClickListener(this);
		// One loader per activity; onDestroy interrupts it so the loop ends.
		loader = new Thread(this);
		loader.start();
	}

	void load() {
		query(null, null, true);
	}

	/**
	 * Adds the photos that match, newest first; with folders, only the newest of each folder,
	 * named after it.
	 */
	void query(String selection, String[] args, boolean folders) {
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{"_id", "bucket_id", "bucket_display_name", "orientation"}, selection, args, "date_taken DESC");
		while (c.moveToNext()) {
			// Rows come newest first, so the first row seen for each bucket is that folder's
			// newest photo. Later rows from the same bucket are skipped; the contains check scans
			// the whole list.
			if (folders && bucketIds.contains(c.getString(1))) continue;
			GalleryItem item = new GalleryItem();
			item.id = c.getLong(0);
			item.rotation = c.getInt(3);
			item.bucketDisplayName = folders ? c.getString(2) : null;
			items.add(item);
			// Added in both modes, so bucketIds.get(n) always belongs to items.get(n).
			bucketIds.add(c.getString(1));
		}
		c.close();
	}

	static Uri uri(long id) {
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	/** Decodes the photo at about 128 pixels on its longer side. */
	Bitmap thumbnail(long id) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		decode(id, o);
		o.inJustDecodeBounds = false;
		// The first decode only read the size. A 4000x3000 photo gives 31, which the decoder
		// rounds down to the power of two 16, producing 250x188. Anything 255 px or smaller gives
		// 1, so it is decoded at full size.
		o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / 128);
		return decode(id, o);
	}

	Bitmap decode(long id, BitmapFactory.Options o) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri(id));
		Bitmap b = BitmapFactory.decodeStream(in, null, o);
		in.close();
		return b;
	}

	/** The loader: sets each queued thumbnail while its view still shows the same position. */
	@Override
	public void run() {
		try {
			while (true) {
				// An interrupt while waiting here throws and ends the loop. An interrupt during a
				// decode stays pending until the next take().
				final BitmapViewHolder h = loadQueue.take();
				try {
					final Bitmap b = thumbnail(h.id);
					runOnUiThread(new Runnable() {
						public void run() {
							// The grid reuses views, so by the time decoding finishes this view
							// may show another position. The check runs on the main thread and
							// drops the stale bitmap. A failed decode leaves the view as it was.
							if (((BitmapViewHolder) h.imageView.getTag()).position == h.position)
								h.imageView.setImageBitmap(b);
						}
					});
				} catch (IOException e) {
				}
			}
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, GalleryScrollActivity.class);
		i.putExtra("bucket_id", bucketIds.get(position));
		startActivity(i);
		overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
	}

	@Override
	protected void onDestroy() {
		// Interrupting before super.onDestroy stops the loader waiting on the queue.
		loader.interrupt();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
	}
}
