package com.calravio.pickit.camera;

import com.calravio.pickit.commonui.PickitActivity;

public class CameraPreviewActivity extends PickitActivity {
}
