package com.calravio.pickit.ActionCapture;

import com.calravio.pickit.commonui.PickitActivity;

public class ActionCapture extends PickitActivity {

	/**
	 * Takes a MiniShot; called on the main thread by the shutter and by the printer's button.
	 */
	public void takeShot() {
	}
}
