/*
 * Turns a view to a stored rotation, given in degrees.
 */
package com.pelratia.gallery.helpers;

import android.view.View;

public class Common {

	public static void setViewRotation(View view, int rotation) {
		view.setRotation(rotation);
	}
}
