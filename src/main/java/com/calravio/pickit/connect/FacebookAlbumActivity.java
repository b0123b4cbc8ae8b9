package com.calravio.pickit.connect;

import android.os.Bundle;

import com.calravio.sharperimagedock.R;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's Facebook albums, then a tapped album's photos. */
public class FacebookAlbumActivity extends PhotoListActivity {

	/** Address of the Graph API; runs and tests point it at a stand-in. */
	public static String graphUrl = "https://graph.facebook.com";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load(graphUrl + "/me/albums", false);
	}

	@Override
	String[] row(JSONObject item, int i) throws JSONException {
		if (item.has("source"))
			return new String[]{getString(R.string.connect_photo, i + 1), item.getString("source")};
		return new String[]{item.getString("name"), graphUrl + "/" + item.getString("id") + "/photos"};
	}
}
