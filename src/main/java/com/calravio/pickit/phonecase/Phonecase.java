/*
 * Builds a tappable list from the files in the iphone_cases and android_cases cache folders. Those
 * folders are filled by unpacking the matching asset zips. Each folder is sorted, and the iPhone
 * folder comes first. Two parallel lists keep the files and their display names, so a tapped
 * position maps directly to its file, which PreviewActivity then opens.
 */
package com.calravio.pickit.phonecase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.sharperimagedock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the phone-case templates unpacked to the cache by name; a pick opens its preview.
 */
public class Phonecase extends PickitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonecase);
		List<File> files = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (String dir : new String[]{"iphone_cases", "android_cases"}) {
			File[] list = new File(getCacheDir(), dir).listFiles();
			// File sorts by its path, so entries in one folder come out in name order.
			Arrays.sort(list);
			for (File f : list) {
				files.add(f);
				// Removes only the last extension: "Model X.case.png" shows as "Model X.case". A
				// name with no dot is left unchanged.
				names.add(f.getName().replaceFirst("\\.[^.]*$", ""));
			}
		}
		ListView listView = (ListView) findViewById(R.id.caseList);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		// files and names were filled together, so a list position indexes both lists.
		listView.setOnItemClickListener((parent, view, position, id) -> {
			startActivity(new Intent(this, PreviewActivity.class).setData(Uri.fromFile(files.get(position))));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		});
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
