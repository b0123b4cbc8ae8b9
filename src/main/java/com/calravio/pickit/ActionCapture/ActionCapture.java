package com.calravio.pickit.ActionCapture;

import com.calravio.pickit.commonui.PickitActivity;

public class ActionCapture extends PickitActivity {
}
