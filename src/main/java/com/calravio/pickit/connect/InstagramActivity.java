package com.calravio.pickit.connect;

import android.os.Bundle;

import com.calravio.sharperimagedock.R;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's recent Instagram photos. */
public class InstagramActivity extends PhotoListActivity {

	/** Address of the Instagram API; runs and tests point it at a stand-in. */
	public static String apiUrl = "https://api.instagram.com";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load(apiUrl + "/v1/users/self/media/recent", true);
	}

	@Override
	String[] row(JSONObject item, int i) throws JSONException {
		return new String[]{getString(R.string.connect_photo, i + 1),
				item.getJSONObject("images").getJSONObject("standard_resolution").getString("url")};
	}
}
