package com.calravio.pickit.commonui;

import android.app.Activity;

import com.calravio.pickit.application.PickitApplication;

/**
 * Base of every screen: reports each resume and pause to PickitApplication.
 */
public class PickitActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		PickitApplication.activityResumed(this);
	}

	@Override
	protected void onPause() {
		PickitApplication.activityPaused();
		super.onPause();
	}
}
