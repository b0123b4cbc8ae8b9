/*
 * Lists single photos instead of folders and opens a tapped photo in PreviewActivity by its media
 * Uri.
 */
package com.calravio.pickit.gallery;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.sharperimagedock.R;

/**
 * The photos of the folder in the "bucket_id" extra; without it (load_type 3) every photo.
 */
public class GalleryScrollActivity extends GalleryActivity {

	@Override
	void load() {
		String bucket = getIntent().getStringExtra("bucket_id");
		// Without a bucket id, both the selection and its arguments are null, so every photo is
		// listed newest first. folders is false, so every matching row becomes its own item.
		query(bucket == null ? null : "bucket_id = ?", bucket == null ? null : new String[]{bucket}, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, PreviewActivity.class);
		i.setData(uri(items.get(position).id));
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
