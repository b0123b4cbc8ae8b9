package com.calravio.pickit.print.ppvp;

import com.calravio.pickit.commonui.PickitActivity;

public class AccessoryHandler extends PickitActivity {
}
