package com.calravio.pickit.connect;

import com.calravio.pickit.commonui.PickitActivity;

public class FacebookAlbumActivity extends PickitActivity {
}
