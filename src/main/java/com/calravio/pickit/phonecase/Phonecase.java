package com.calravio.pickit.phonecase;

import com.calravio.pickit.commonui.PickitActivity;

public class Phonecase extends PickitActivity {
}
