package com.calravio.pickit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.calravio.sharperimagedock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Test
    public void startShowsWalkthrough() {
        ActivityController<LandingActivity> c = Robolectric.buildActivity(LandingActivity.class).setup();
        LandingActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_help_1).getVisibility());
    }
}
