package com.pelratia.gallery.data;

/**
 * One grid entry: a media id, the rotation to show it with and its folder name.
 */
public class GalleryItem {
	public long id;
	public int rotation;
	public String bucketDisplayName;
}
