/*
 * Unlike an Android host, nothing here runs by itself: the method pumps the main looper by hand
 * and ends after one screenshot.
 */
package com.calravio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calravio.pickit.LandingActivity;
import com.calravio.pickit.connect.FacebookAlbumActivity;
import com.calravio.pickit.connect.InstagramActivity;
import com.calravio.pickit.print.ppvp.P2PService;
import com.calravio.pickit.print.ppvp.PrintController;
import com.calravio.sharperimagedock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Android host, not part of the app: launches LandingActivity under Robolectric,
 * with the stand-in printer (reached as the gateway of the WiFi network), MediaStore and photo
 * services running; creates each service the app starts once, as Android does, prints the
 * landing's status text and saves a screenshot as target/landing.png. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowP2pSearch.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pictures = new File("target/host-pictures/Camera");
        pictures.mkdirs();
        for (int i = 0; i < 2; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(pictures, "photo" + i + ".png"))) {
                Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                b.eraseColor(i == 0 ? Color.RED : Color.BLUE);
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        MediaStoreStub.root = pictures.getParentFile();
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        String photos = new StandInPhotoService(pictures.getParentFile(), 0).url();
        FacebookAlbumActivity.graphUrl = photos;
        InstagramActivity.apiUrl = photos;
        PrintController.port = new StandInPrinter(0, "SI-Host", 760, 10, 4, 6, 7650,
                new File(pictures, "photo0.png"), new File("target/host-prints")).port();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // the printer's network: its gateway is this machine's loopback
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE");
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Map<String, ServiceController<?>> services = new HashMap<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
            }
            // Every start here passes flags 0 and start id 0, whereas Android gives each
            // onStartCommand a new, increasing start id.
            services.get(name).startCommand(0, 0);
        }
        Thread.sleep(1100);
        for (int i = 0; i < 20 && P2PService.availableDevices.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Landing status: " + ((TextView) landing.findViewById(R.id.textview_connection)).getText());
        View root = landing.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/landing.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
