package com.calravio.pickit.connect;

import com.calravio.pickit.commonui.PickitActivity;

public class InstagramActivity extends PickitActivity {
}
