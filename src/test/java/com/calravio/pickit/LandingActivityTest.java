/*
 * Robolectric tests for LandingActivity: each builds the screen through start(), then clicks
 * views, feeds permission results, handler messages or an NFC intent, and checks the started
 * activities, bound services, dialogs, toasts and view visibility. The tests read and set static
 * fields on P2PService and PickitApplication directly, so a test that depends on a device list or
 * a flag clears or sets it before it sends the handler message. nextStarted consumes the
 * started-activity queue, so each call sees only what its own click started.
 */
package com.calravio.pickit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calravio.pickit.application.PickitApplication;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.print.ppvp.P2PService;
import com.calravio.sharperimagedock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
    /**
     * Each name must unpack to name/name_1.png under the cache dir, e.g. "frames" gives
     * frames/frames_1.png.
     */
    static final String[] ZIPS = {"stickers", "frames", "collage", "birthday", "christmas", "newyr", "backgrounds",
            "borders", "filteroverlayimages", "bizCards", "stickit", "iphone_cases", "android_cases", "patterns"};
    /**
     * The order matters: the permission test compares the requested array element by element with
     * assertArrayEquals.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Permissions granted on this application hold for every activity built later in the same
     * test.
     */
    Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, resume and makes the window visible, so every onCreate and
     * onResume side effect has happened when this returns.
     */
    LandingActivity start(Intent intent) {
        return Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
    }

    LandingActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * getNextStartedActivity removes the intent it returns; if the click starts nothing it returns
     * null, and a caller's getComponent() then throws.
     */
    Intent nextStarted(LandingActivity a, int viewId) {
        a.findViewById(viewId).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void startConfiguresUnpacksAndWalksThrough() {
        // With all four granted before start, the activity needs no permission dialog and binds
        // its services during setup.
        shadowOf(app).grantPermissions(PERMISSIONS);
        LandingActivity a = start();
        assertEquals("SI", P2PService.brandName);
        assertEquals(896, Constants.PRINT_WIDTH);
        assertEquals(5, Constants.maxCopies);
        assertTrue(P2PService.appInitializationDone);
        // Two connections means both services were bound.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        for (String zip : ZIPS) {
            assertTrue(zip, new File(app.getCacheDir(), zip + "/" + zip + "_1.png").isFile());
        }
        assertTrue(((AnimationDrawable) a.findViewById(R.id.connectionIcon).getBackground()).isRunning());
        for (int id : new int[]{R.id.main_help_1, R.id.main_help_2, R.id.main_help_3}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
            a.findViewById(id).performClick();
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        // A second landing screen built in the same test shows no help, so dismissing it outlives
        // the first activity instance.
        assertEquals(View.GONE, start().findViewById(R.id.main_help_1).getVisibility());
    }

    @Test
    public void servicesStartOnlyWhenEveryPermissionIsGranted() {
        // Nothing is granted here, so start asks for all four permissions in one request and binds
        // nothing yet.
        LandingActivity a = start();
        assertArrayEquals(PERMISSIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        int g = PackageManager.PERMISSION_GRANTED, d = PackageManager.PERMISSION_DENIED;
        // All four granted: the result handler binds the same two services.
        a.onRequestPermissionsResult(LandingActivity.MULTIPLE_PERMISSIONS, PERMISSIONS, new int[]{g, g, g, g});
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        // Clears the queue so the next check sees only what the partly denied result starts.
        shadowOf(app).clearStartedServices();
        // One denial, here CAMERA, is enough for nothing to be started.
        a.onRequestPermissionsResult(LandingActivity.MULTIPLE_PERMISSIONS, PERMISSIONS, new int[]{g, d, g, g});
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        LandingActivity a = start();
        assertEquals(InfoActivity.class.getName(), nextStarted(a, R.id.infoButton).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), nextStarted(a, R.id.helpButton).getComponent().getClassName());
        assertEquals(ProductActivity.class.getName(), nextStarted(a, R.id.productButton).getComponent().getClassName());
        Intent cart = nextStarted(a, R.id.cartButton);
        assertEquals(Intent.ACTION_VIEW, cart.getAction());
        // The cart button opens Constants.shopURL as a plain VIEW intent.
        assertEquals(Constants.shopURL, cart.getDataString());
    }

    @Test
    public void connectOverlayAndItsApps() {
        LandingActivity a = start();
        View overlay = a.findViewById(R.id.layout_connect_apps);
        a.findViewById(R.id.connectButton).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        a.findViewById(R.id.textview_connect_cancel).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        // This entry attaches comingSoonView; after one second of main-looper time it is detached
        // and the field set to null.
        a.findViewById(R.id.layout_connect_googlephoto).performClick();
        assertNotNull(a.comingSoonView.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(a.comingSoonView);

        a.findViewById(R.id.layout_connect_snapseed).performClick();
        // The dialog text must name this app and not the other brand name.
        String hint = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_dialog_connect)).getText().toString();
        assertTrue(hint.contains(a.getString(R.string.app_name)) && !hint.contains("PicKit Sticker"));
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview_dialog_connect_message_ok).performClick();
        assertEquals("market://details?id=com.niksoftware.snapseed", shadowOf(a).getNextStartedActivity().getDataString());

        // Registering a launcher activity for this package makes the app look installed, so OK
        // launches that component instead of a store page.
        ComponentName wonder = new ComponentName("cn.jingling.motu.photowonder", "cn.jingling.motu.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wonder);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wonder, launcher);
        a.findViewById(R.id.layout_connect_photowonder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview_dialog_connect_message_ok).performClick();
        assertEquals(wonder, shadowOf(a).getNextStartedActivity().getComponent());
    }

    @Test
    public void nfcTagShowsAToast() throws Exception {
        // One MIME record carrying "dock-7"; the landing screen shows its payload after "Found
        // NFC: ".
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[]{new NdefMessage(NdefRecord.createMime("text/plain", "dock-7".getBytes()))});
        start(tag);
        assertEquals("Found NFC: dock-7", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesOverlayThenVideoThenScreen() {
        LandingActivity a = start();
        a.findViewById(R.id.connectButton).performClick();
        // Back closes the connect overlay first, then the video player, and only the third press
        // finishes the screen.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.layout_connect_apps).getVisibility());
        a.setupVideoPlayer();
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.layout_videoPlayer).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /**
     * Overrides forceExit to record the call, so the test can see the exit without ending the
     * process.
     */
    static class ExitingLanding extends LandingActivity {
        boolean exited;

        @Override
        void forceExit() {
            exited = true;
        }
    }

    @Test
    public void exitAppClosesScreensAndLandingExitsOnResume() {
        ActivityController<ExitingLanding> c = Robolectric.buildActivity(ExitingLanding.class).setup();
        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class).setup();
        // exitApp finishes the other open screens and marks the landing screen to close when it
        // next resumes.
        PickitApplication.exitApp();
        assertTrue(help.get().isFinishing());
        c.pause().resume();
        // The resume clears closeOnResume, so it acts once; forceExit follows after up to 500 ms
        // of main-looper time.
        assertFalse(PickitApplication.closeOnResume);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(c.get().exited);
    }

    @Test
    public void failedConnectionShowsTheAlertOnce() {
        LandingActivity a = start();
        P2PService.availableDevices.clear();
        // With no devices and cannotConnect set, one device-list message shows the alert and
        // clears the flag, so later messages don't show it again.
        P2PService.cannotConnect = true;
        a.deviceListChangedHandler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.lollipop_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(P2PService.cannotConnect);
    }

    @Test
    public void notFoundHintShowsAsToolTipUntilTouched() {
        LandingActivity a = start();
        P2PService.availableDevices.clear();
        // Both device lists empty: the connection text shows the not-found message plus the click
        // hint, with a tooltip attached.
        P2PService.p2pList.clear();
        a.deviceListChangedHandler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.no_printers_found) + a.getString(R.string.no_printers_click),
                ((TextView) a.findViewById(R.id.textview_connection)).getText().toString());
        assertNotNull(a.myToolTipView.getParent());
        // Any ACTION_DOWN on the container detaches the tooltip and sets the field to null.
        a.onTouch(a.findViewById(R.id.container), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNull(a.myToolTipView);
        // The same connection text then opens the help screen.
        assertEquals(HelpActivity.class.getName(), nextStarted(a, R.id.textview_connection).getComponent().getClassName());
    }
}
