/*
 * Robolectric tests for the app-wide bookkeeping in PickitApplication: resuming and pausing any
 * screen sets or clears currentActivity and the visible flag, pause time drives stillActive, the
 * gallery shortcut brings the landing screen forward, and exitApp finishes screens, clears
 * notifications and arms closeOnResume. These are static fields shared by all tests in the
 * process, so tests reset the ones they change.
 */
package com.calravio.pickit.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calravio.pickit.HelpActivity;
import com.calravio.pickit.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PickitApplicationTest {

    @Test
    public void everyScreenReportsResumeAndPause() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PickitApplication);
        // Resetting the flag makes the next resume create the notification channels again.
        PickitApplication.channelsInitialized = false;
        ActivityController<InfoActivity> c = Robolectric.buildActivity(InfoActivity.class).setup();
        assertSame(c.get(), PickitApplication.currentActivity);
        assertTrue(PickitApplication.getActivityVisible());
        NotificationManager nm = (NotificationManager) c.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // "printing" is the channel PrintService uses from Android O on.
        assertNotNull(nm.getNotificationChannel("printing"));

        c.pause();
        assertNull(PickitApplication.currentActivity);
        assertFalse(PickitApplication.getActivityVisible());
        assertTrue(PickitApplication.stillActive());
        // Moving the pause time back by timeout + 1 puts it just past activeTimeout without
        // waiting.
        PickitApplication.lastPauseTime -= PickitApplication.activeTimeout + 1;
        assertFalse(PickitApplication.stillActive());
    }

    @Test
    public void galleryShortcutAndExit() {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        PickitApplication.startActivityWithGallery(a);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.calravio.pickit.LandingActivity", i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // 56065 is the id of PrintService's ongoing printing notification, which exitApp must
        // cancel.
        nm.notify(56065, new Notification.Builder(a, "printing").build());
        PickitApplication.exitApp();
        assertEquals(0, shadowOf(nm).size());
        assertTrue(a.isFinishing() && PickitApplication.closeOnResume);
        // Reset so later tests in the same process don't close their screens on resume.
        PickitApplication.closeOnResume = false;
    }
}
