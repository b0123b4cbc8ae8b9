/*
 * Drives the status dialog over a plain HelpActivity, with no printer, by setting
 * PrintService.currentJob and PickitApplication's upgrade flags by hand. poll() advances the main
 * looper five seconds, letting the app's periodic check show or close the dialog, and then returns
 * the latest dialog.
 */
package com.calravio.pickit.print.ppvp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calravio.pickit.HelpActivity;
import com.calravio.pickit.application.PickitApplication;
import com.calravio.pickit.common.Constants;
import com.calravio.sharperimagedock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StatusDialogTest {

    static Dialog poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pollShowsClosesAndReportsUpgrades() {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Constants.shopURL = "https://shop.test";
        PrintJob job = new PrintJob();
        job.currentStatus = job.statusParam1 = 4;
        job.statusParam2 = 41;
        PrintService.currentJob = job;
        Dialog d = poll();
        assertEquals(View.GONE, d.findViewById(R.id.imageview_dialog_connect_message_ok).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.imageview_dialog_connect_message_cancel).getVisibility());
        d.findViewById(R.id.relativelayout_dialog_shop).performClick();
        assertEquals("https://shop.test", shadowOf(a).getNextStartedActivity().getDataString());

        // While the status stays 4, another param1 keeps the dialog open; status 3 must close it.
        job.statusParam1 = 5;
        d = poll();
        assertTrue(d.isShowing());
        job.currentStatus = 3;
        poll();
        assertFalse(d.isShowing());

        // With no job and the failure flag set, the dialog reports the failed update.
        PrintService.currentJob = null;
        PickitApplication.showUpgradeFail = true;
        d = poll();
        assertEquals("Update failed: Connection Lost",
                ((TextView) d.findViewById(R.id.textview_dialog_connect)).getText().toString());
        P2PService.useBluetoothMode = true;
        PickitApplication.showUpgradeSuccess = true;
        // Five seconds after the success flag is set, the same dialog is still showing; the
        // success message appears only after two more seconds.
        assertSame(d, poll());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.ppvp_firmware_updated),
                ((TextView) d.findViewById(R.id.textview_dialog_connect)).getText().toString());
        d.findViewById(R.id.imageview_dialog_connect_message_ok).performClick();
        assertTrue(PickitApplication.closeOnResume && a.isFinishing());
        // A static flag, reset so it does not carry into other tests.
        PickitApplication.closeOnResume = false;
    }
}
