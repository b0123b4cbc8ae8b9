/*
 * Shows an info screen with the installed app's version name. A test button opens the print
 * preview screen with a sideways slide, while closing or pressing back slides this screen away
 * vertically.
 */
package com.calravio.pickit;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.preview.PreviewActivity;

public class InfoActivity extends PickitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.calravio.sharperimagedock.R.layout.activity_info);
		try {
			// Flags 0 asks for only the basic package record, which already holds versionName.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			((TextView)findViewById(com.calravio.sharperimagedock.R.id.textview_info_version)).setText(getString(R.string.current_version)+": "+version);
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}
	}
	
	public void close(View view){
		finish();
		overridePendingTransition( com.calravio.sharperimagedock.R.anim.slide_up, com.calravio.sharperimagedock.R.anim.slide_down );
	}
	
	public void testPrint(View view){
		Log.d("test", "Test print");
		startActivity(new Intent(this, PreviewActivity.class));
		// This enter/exit pair differs from the one in close, so the preview appears to push in
		// from the right.
		overridePendingTransition( com.calravio.sharperimagedock.R.anim.slide_in_right, com.calravio.sharperimagedock.R.anim.slide_out_left );
	}

	@Override
	public void onBackPressed() {		
		super.onBackPressed();
		overridePendingTransition( com.calravio.sharperimagedock.R.anim.slide_up, com.calravio.sharperimagedock.R.anim.slide_down );
	}
}
