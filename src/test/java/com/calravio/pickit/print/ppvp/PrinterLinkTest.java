package com.calravio.pickit.print.ppvp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calravio.pickit.ActionCapture.ActionCapture;
import com.calravio.pickit.LandingActivity;
import com.calravio.pickit.common.Utils;
import com.calravio.sharperimagedock.R;
import com.calravio.stubs.ShadowP2pSearch;
import com.calravio.stubs.StandInPrinter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowP2pSearch.class)
public class PrinterLinkTest {
    /**
     * DhcpInfo keeps an IPv4 address with its first octet in the lowest byte, so this int is
     * 127.0.0.1.
     */
    static final int LOOPBACK = 0x0100007F;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ActivityController<LandingActivity> c;
    LandingActivity a;
    StandInPrinter p;

    /** Starts the landing and the search as Android would, on a WiFi network with this gateway. */
    void start(int gateway) throws Exception {
        // A static field, cleared so that no earlier test's controller is reused.
        DeviceButtonListener.controller = null;
        DhcpInfo d = new DhcpInfo();
        d.gateway = gateway;
        // Set before the landing and service exist; tests pass 0 when no printer should be found
        // at the gateway.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setDhcpInfo(d);
        c = Robolectric.buildActivity(LandingActivity.class).setup();
        a = c.get();
        Thread.sleep(1100); // stillActive: the landing has been visible for over 1 s
        Robolectric.buildService(P2PService.class).create().startCommand(0, 0);
    }

    void printer(boolean camera) throws Exception {
        // Paper 2 is what outOfPaperDialogResumeCancel counts on, and battery 760 is the value the
        // first test expects to show as battery_80.
        p = new StandInPrinter(0, "SI-Test", 760, 2, 4, 5, 7650, camera ? tmp.newFile() : null, tmp.newFolder());
        PrintController.port = p.port();
    }

    /**
     * Up to 100 rounds, each advancing the main looper's clock by one second and sleeping 20 ms of
     * real time for background threads; the final assert fails the test if the condition never
     * held.
     */
    static void waitFor(BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertTrue(ok.getAsBoolean());
    }

    String status() {
        return ((TextView) a.findViewById(R.id.textview_connection)).getText().toString();
    }

    @After
    public void end() {
        c.pause();
    }

    @Test
    public void noneThenSeveralPickedConnectingFound() throws Exception {
        start(0);
        waitFor(() -> status().startsWith("No printers found"));
        ArrayList<WifiP2pDevice> peers = new ArrayList<>();
        // Only the two Direct-SI names may be offered: the dialog must list 2 of these 3 peers.
        for (String n : new String[]{"Direct-SI-1a2b", "Direct-SI-3c4d", "Living room TV"}) {
            WifiP2pDevice d = new WifiP2pDevice();
            d.deviceName = d.deviceAddress = n;
            peers.add(d);
        }
        a.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(peers)));
        waitFor(() -> status().equals("Select printer"));
        a.findViewById(R.id.textview_connection).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.printer_list);
        assertEquals(2, list.getCount());
        String picked = (String) list.getItemAtPosition(1);
        // Picks the second entry, whose name the status line must then show.
        list.performItemClick(null, 1, 1);
        waitFor(() -> status().equals("Connecting to " + picked));
        printer(false);
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        a.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
        waitFor(() -> status().equals("Printer found"));
        assertEquals("SI-Test", ((TextView) a.findViewById(R.id.connectionMessage)).getText().toString());
        assertEquals(R.drawable.battery_80, shadowOf(a.findViewById(R.id.connectionStatusButton).getBackground()).getCreatedFromResId());
    }

    @Test
    public void miniShotNeedsPrinterCamera() throws Exception {
        printer(true);
        start(LOOPBACK);
        waitFor(() -> status().equals("Printer found"));
        a.findViewById(R.id.miniShotButton).performClick();
        assertEquals(ActionCapture.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // From now on, status lines report camera 0, and the test waits until the app has noticed.
        p.camera = null;
        waitFor(() -> !PrintController.cameraAvailable);
        a.findViewById(R.id.miniShotButton).performClick();
        assertEquals(a.getString(R.string.minishot_only), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outOfPaperDialogResumeCancel() throws Exception {
        printer(false);
        start(LOOPBACK);
        waitFor(() -> DeviceButtonListener.getPrintController() != null);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        assertTrue(PrintService.print(a, bitmap, 3));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(2, p.out.list().length);
        assertNotNull(shadowOf(a.getSystemService(NotificationManager.class)).getNotification(56065));
        // Loads 5 sheets; resume prints the pending copy, leaving 3 files and 4 sheets.
        p.paper = 5;
        d.findViewById(R.id.imageview_dialog_connect_message_ok).performClick();
        waitFor(() -> !PrintService.isBusy());
        assertEquals(3, p.out.list().length);
        PrintService.print(a, bitmap, 9);
        waitFor(() -> ShadowDialog.getLatestDialog() != d);
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview_dialog_connect_message_cancel).performClick();
        waitFor(() -> !PrintService.isBusy());
        assertEquals(7, p.out.list().length);
        assertEquals(0, p.pending);
    }

    @Test
    public void firmwareCheckAnswers() throws Exception {
        printer(false);
        start(LOOPBACK);
        waitFor(() -> status().equals("Printer found"));
        List<Integer> answers = new ArrayList<>();
        // Collects the what of each answer on the main looper, in arrival order.
        Handler h = new Handler(Looper.getMainLooper(), m -> answers.add(m.what));
        Utils.checkUpdateAvailable(a, h);
        // The first check ran against firmware 4.5 and must answer 1; the second, once the
        // controller reads minor 6, must answer 0.
        p.fwMinor = 6;
        waitFor(() -> DeviceButtonListener.getPrintController().firmwareMinor == 6);
        Utils.checkUpdateAvailable(a, h);
        waitFor(() -> answers.size() == 2);
        assertEquals(Arrays.asList(1, 0), answers);
    }

    @Test
    public void usbAccessoryHandsPrinterOn() throws Exception {
        // No gateway printer, so the accessory is the only way the landing can find this one.
        start(0);
        printer(true);
        // Robolectric's accessory is one plain file that the app writes and reads at one offset:
        // the printer's answer is laid behind the app's status request.
        File f = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").resolve("usb-accessory-file").toFile();
        Files.write(f.toPath(), ("STATUS\n" + p.statusLine() + "\n").getBytes());
        shadowOf(a.getSystemService(UsbManager.class)).setAttachedUsbAccessory(new UsbAccessory("Calravio", "SI", "", "1", "", "1"));
        // The accessory activity must finish at once after handing the printer on.
        assertTrue(Robolectric.buildActivity(AccessoryHandler.class).setup().get().isFinishing());
        waitFor(() -> status().equals("Printer found"));
        // The device found this way records connection type 3.
        assertEquals(3, P2PService.availableDevices.get(0).connectionType);
    }
}
