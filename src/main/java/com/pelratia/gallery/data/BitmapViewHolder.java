package com.pelratia.gallery.data;

import android.widget.ImageView;

/**
 * A thumbnail request: the media id to load into imageView while it still shows position.
 */
public class BitmapViewHolder {
	public ImageView imageView;
	public int position;
	public long id;
	public boolean isVideo;
}
