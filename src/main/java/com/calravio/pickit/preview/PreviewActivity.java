package com.calravio.pickit.preview;

import com.calravio.pickit.commonui.PickitActivity;

public class PreviewActivity extends PickitActivity {
}
