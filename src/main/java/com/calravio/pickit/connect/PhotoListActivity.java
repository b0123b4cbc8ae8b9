package com.calravio.pickit.connect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calravio.pickit.common.Utils;
import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.sharperimagedock.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * A photo service's list of albums or photos, read from the "data" list of its JSON answers. A
 * tapped photo is downloaded to the cache and opened in PreviewActivity.
 */
abstract class PhotoListActivity extends PickitActivity implements AdapterView.OnItemClickListener {

	ArrayAdapter<String> adapter;
	final ArrayList<String> links = new ArrayList<>();
	/** Whether the rows shown are photos (else albums, whose links are their photo lists). */
	boolean photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list);
		adapter = new ArrayAdapter<>(this, R.layout.connect_app_row);
		ListView list = (ListView) findViewById(R.id.photo_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	/** Title and link of the row for item i of a "data" list. */
	abstract String[] row(JSONObject item, int i) throws JSONException;

	/** Shows the rows of the "data" list at url, read on a background thread. */
	void load(final String url, final boolean photoRows) {
		new Thread(() -> {
			try {
				JSONArray data = new JSONObject(new String(get(url), "UTF-8")).getJSONArray("data");
				ArrayList<String> titles = new ArrayList<>(), urls = new ArrayList<>();
				for (int i = 0; i < data.length(); i++) {
					String[] r = row(data.getJSONObject(i), i);
					titles.add(r[0]);
					urls.add(r[1]);
				}
				runOnUiThread(() -> {
					photos = photoRows;
					links.clear();
					links.addAll(urls);
					adapter.clear();
					adapter.addAll(titles);
				});
			} catch (Exception e) {
				fail();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final String url = links.get(position);
		if (!photos) {
			load(url, true);
			return;
		}
		new Thread(() -> {
			try {
				byte[] bytes = get(url);
				File file = new File(getCacheDir(), "connect_photo.jpg");
				FileOutputStream out = new FileOutputStream(file);
				out.write(bytes);
				out.close();
				runOnUiThread(() -> {
					startActivity(new Intent(this, PreviewActivity.class).setData(Uri.fromFile(file)));
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				});
			} catch (Exception e) {
				fail();
			}
		}).start();
	}

	/** Shows the error line; called from background threads. */
	void fail() {
		runOnUiThread(() -> findViewById(R.id.photo_error).setVisibility(View.VISIBLE));
	}

	static byte[] get(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Utils.copyFile(in, out);
		in.close();
		return out.toByteArray();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
	}
}
