package com.calravio.pickit.gallery;

import com.calravio.pickit.commonui.PickitActivity;

public class GalleryActivity extends PickitActivity {
}
