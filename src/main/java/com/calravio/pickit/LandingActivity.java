/*
 * Serves as the app's home screen. It writes printer and print-size settings into static fields of
 * P2PService, PrintController and Constants, asks for storage, camera and location permissions,
 * unpacks asset archives, and routes button taps to the camera, gallery, connect, product and help
 * screens. Printer discovery updates arrive through deviceListChangedHandler, which is registered
 * with P2PService in onResume and removed in onPause; it sets printerFound and redraws the status
 * text, tooltip, battery icon, shutter button and connection row. Shared images, NFC tags and
 * gallery requests enter through handleIntent, from both onCreate and onNewIntent. A photo from
 * the system camera is written to the static tempFile and picked up in onActivityResult.
 */
package com.calravio.pickit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.calravio.pickit.ActionCapture.ActionCapture;
import com.calravio.pickit.application.PickitApplication;
import com.calravio.pickit.camera.CameraPreviewActivity;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.common.LargeImageOpener;
import com.calravio.pickit.common.Utils;
import com.calravio.pickit.commonui.AutoResizeTextView;
import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.connect.FacebookAlbumActivity;
import com.calravio.pickit.connect.InstagramActivity;
import com.calravio.pickit.gallery.GalleryActivity;
import com.calravio.pickit.gallery.GalleryScrollActivity;
import com.calravio.pickit.phonecase.Phonecase;
import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.pickit.print.ppvp.DeviceButtonListener;
import com.calravio.pickit.print.ppvp.P2PService;
import com.calravio.pickit.print.ppvp.PrintController;
import com.calravio.sharperimagedock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for every button it wires up and as the touch listener for the
 * tooltip layout and the container. One id switch in onClick handles all the clicks, and onTouch
 * handles all the touches.
 */
public class LandingActivity extends PickitActivity implements View.OnClickListener, View.OnTouchListener  {

    /**
     * While non-null, deviceListChangedHandler returns at once without touching any view. onCreate
     * sets it to null, and so does the dismiss listener in showConnectApps.
     */
    AlertDialog alert;
    Animation fade;
    /**
     * Played on the status text when a connecting or multiple-printer state is shown. onCreate
     * sets fill-after so the text stays in the animation's end state.
     */
    Animation fadeOut;

    Button buttonConnectionStatus;
    Button buttonConnectionStatusBack;
    TextView textViewConnectionStatus;
    WifiManager wifi;

    RelativeLayout connectAppsLayout;
    /**
     * Indexed by selectedPackage in startConnect and by list position in showConnectApps. Entries
     * line up by index with the labels in items, so the two arrays must keep the same order and
     * length.
     */
    final String[] packageNames = {"com.wantu.activity", "cn.jingling.motu.photowonder",
            "com.niksoftware.snapseed", "com.dhqsolutions.enjoyphoto"};
    final String[] items = {"FotoRus", "Photo Wonder", "Snapseed", "Photo Effects Pro"};

    /**
     * These are the values of printerFound. onResume resets it to UNKNOWN,
     * deviceListChangedHandler moves it to FOUND, MULTIPLEFOUND or NOTFOUND, and onClick uses
     * MULTIPLEFOUND to open the printer picker and NOTFOUND to open help.
     */
    final static int PRINTER_FIND_STATUS_UNKNOWN = 0;
    final static int PRINTER_FIND_STATUS_NOTFOUND = 1;
    final static int PRINTER_FIND_STATUS_FOUND = 2;
    final static int PRINTER_FIND_STATUS_MULTIPLEFOUND = 3;

    int printerFound = PRINTER_FIND_STATUS_UNKNOWN;
    /**
     * Counts handler updates before a repeated MULTIPLEFOUND or NOTFOUND status redraws its text
     * and tooltip. It is reset to 5 by onResume and by a not-found update. Example: once NOTFOUND
     * is set with 5, later empty updates count 4, 3, 2, 1, and the fifth reaches 0 and shows the
     * tooltip again.
     */
    int searchRetries = 5;
    LinearLayout minishotButton;
    ImageView minishotButtonImage;
    ViewPager pager = null;
    VideoView video = null;
    ImageView comingSoonView = null;
    /**
     * Index into packageNames. onClick sets it to 0, 1 or 2 from the tapped connect row just
     * before calling startConnect.
     */
    int selectedPackage = 0;
    ToolTipView myToolTipView;
    ToolTipRelativeLayout toolTipRelativeLayout;

    boolean showingForFirstTime = true;
    boolean wifiOffAlreadyShown = true;
    /**
     * Cleared by onRequestPermissionsResult when any result of the multiple-permission request is
     * denied. Nothing sets it back to true, so after one denial later results no longer start
     * services through the check at the end of that method.
     */
    boolean appPermissionsGranted = true;
    /**
     * Chooses the camera route in onClick: false uses the system capture intent with a
     * FileProvider output URI, and true launches another installed package or its store page.
     */
    boolean useLollicam = false;

    /**
     * Set to P2PService.availableDevices by the handler; checkConnectedDevice reads the name of
     * its first entry.
     */
    List<P2PService.PrinterDevice> printerDeviceList;
    List<Object> bluetoothList;
    /**
     * May hold both WifiP2pDevice and P2PService.PrinterDevice objects. onClick builds the
     * dialog's names in list order, and showDialog maps the tapped row back by the same index, so
     * the list must not change between the two.
     */
    List<Object> p2pList;

    /**
     * Time in milliseconds when checkConnectedDevice first saw no connection; 0 means unset, and
     * it is reset to 0 whenever a connection is shown.
     */
    long lastConnectedCheckedTime = 0;

    Animation scaleAnimation = null;
    /**
     * Request code for the camera intent; onRequestPermissionsResult also has a case for it.
     */
    private final static int TAKE_PHOTO_CODE = 1;
    public static final int MULTIPLE_PERMISSIONS = 10;

    // Permissions requested on startup
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Collects only the listed permissions not yet granted and asks for all of them in one
     * request. It returns true when none is missing, so the caller can start services now;
     * otherwise it returns false and the answer arrives in onRequestPermissionsResult under
     * MULTIPLE_PERMISSIONS. Example: if only the camera is missing, one permission is requested
     * and false is returned.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }


    /**
     * Writes the static printer configuration first, then binds views and listeners, starts
     * services if permissions are already held, unpacks assets and handles the launch intent.
     * P2PService.appInitializationDone is set only at the very end, after all of this setup.
     */
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_landing);

        // Installs a VM policy with no checks enabled, replacing any VM policy set earlier in the
        // process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Writes the static configuration on P2PService, PrintController and Constants before
        // services are started further down.
        P2PService.printerType = 0;
        P2PService.brandName = "SI";
        P2PService.brandName1 = "SI Insta";
        P2PService.brandName2 = "SI Square";

        P2PService.useAccessoryMode = true;
        P2PService.disableWifiWidi = false;
        P2PService.useBluetoothMode = true;

        Constants.appPrinterType = 1;
        Constants.PRINT_WIDTH = 896;
        Constants.PRINT_HEIGHT = 896;
        PrintController.FIRMWARE_MAJOR_VERSION_MRVL = 46;
        PrintController.FIRMWARE_MINOR_VERSION_MRVL = 0;
        PrintController.FIRMWARE_MRVL_CHECKSUM = 0;

        PrintController.FIRMWARE_MAJOR_VERSION_MRVL_3 = 4;
        PrintController.FIRMWARE_MINOR_VERSION_MRVL_3 = 6;
        PrintController.FIRMWARE_MRVL_CHECKSUM_3 = 7650;

        PrintController.FIRMWARE_MAJOR_VERSION_MRVL_4 = 4;
        PrintController.FIRMWARE_MINOR_VERSION_MRVL_4 = 6;
        PrintController.FIRMWARE_MRVL_CHECKSUM_4 = 0;

        Constants.shopURL = "https://www.brand-shop.example";

        // Uses PRINTER_TYPE_PREFS both as the preference file name and as the key. When nothing
        // was saved it falls back to 1, the same value given to appPrinterType just above.
        SharedPreferences prefs = getSharedPreferences(Constants.PRINTER_TYPE_PREFS, 0);
        int printerType = prefs.getInt(Constants.PRINTER_TYPE_PREFS, 1);
        Constants.setPrinterType(printerType);


        Constants.setMaxCopies(5);

        DeviceButtonListener.listenOnWiFiAlso = true;

        buttonConnectionStatus = (Button) findViewById(R.id.connectionStatusButton);
        buttonConnectionStatusBack = (Button) findViewById(R.id.connectionStatusButtonBack);

        textViewConnectionStatus = (TextView) findViewById(R.id.textview_connection);
        textViewConnectionStatus.setOnClickListener(this);

        findViewById(R.id.infoButton).setOnClickListener(this);
        findViewById(R.id.cartButton).setOnClickListener(this);

        findViewById(R.id.helpButton).setOnClickListener(this);

        pager = (ViewPager) findViewById(R.id.viewPager);
        // MenuAdapter supplies a single page of main-menu buttons.
        pager.setAdapter(new MenuAdapter());


        video = (VideoView) findViewById(R.id.videoPlayer);

        connectAppsLayout = (RelativeLayout) findViewById(R.id.layout_connect_apps);
        findViewById(R.id.textview_connect_cancel).setOnClickListener(this);
        findViewById(R.id.layout_connect_facebook).setOnClickListener(this);
        findViewById(R.id.layout_connect_instagram).setOnClickListener(this);
        findViewById(R.id.layout_connect_googlephoto).setOnClickListener(this);
        findViewById(R.id.layout_connect_fotorus).setOnClickListener(this);
        findViewById(R.id.layout_connect_photowonder).setOnClickListener(this);
        findViewById(R.id.layout_connect_snapseed).setOnClickListener(this);

        // When permissions are missing, services are started later from onRequestPermissionsResult
        // instead of here.
        if (checkPermissions()) {
            Log.d("test", "STARTING BT");
            PickitApplication.startServices(this);
        }


        // Unpacks each named archive through Utils into the cache; the last four calls pass false
        // as an extra argument to the same helper.
        Utils.unpackZipToCache(this, "stickers");
        Utils.unpackZipToCache(this, "frames");
        Utils.unpackZipToCache(this, "collage");
        Utils.unpackZipToCache(this, "birthday");
        Utils.unpackZipToCache(this, "christmas");
        Utils.unpackZipToCache(this, "newyr");
        Utils.unpackZipToCache(this, "backgrounds");
        Utils.unpackZipToCache(this, "borders");
        Utils.unpackZipToCache(this, "filteroverlayimages");
        Utils.unpackZipToCache(this, "bizCards");

        Utils.unpackZipToCache(this, "stickit", false);
        Utils.unpackZipToCache(this, "iphone_cases", false);
        Utils.unpackZipToCache(this, "android_cases", false);
        Utils.unpackZipToCache(this, "patterns", false);

        fade = AnimationUtils.loadAnimation(this, com.calravio.pickit.R.anim.fade);
        fadeOut = AnimationUtils.loadAnimation(this, com.calravio.pickit.R.anim.fade_in_out_once);
        // Keeps the status text in its faded end state after the animation instead of snapping
        // back.
        fadeOut.setFillAfter(true);

        toolTipRelativeLayout = (ToolTipRelativeLayout) findViewById(R.id.activity_main_tooltipRelativeLayout);
        // Touches on the tooltip layout and on the container go to onTouch, which closes an open
        // tooltip and consumes that touch.
        toolTipRelativeLayout.setOnTouchListener(this);

        myToolTipView = null;

        alert = null;
        findViewById(R.id.container).setOnTouchListener(this);

        // Routes the launch intent (NFC tag, shared image or gallery request) before the first-run
        // help check runs.
        handleIntent(getIntent());
        checkFirstTime();

        // Logs a Base64 SHA-1 digest of each signing certificate of this package. Any failure in
        // the lookup or the digest is ignored, so startup goes on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("test", "printHashKey() Hash Key: " + new String(Base64.encode(md.digest(), 0)));
            }
        } catch (Exception e) {
        }

        BTPermissionCheckHandler.sendEmptyMessage(0);

        // The same ids are wired again in MenuAdapter.instantiateItem on the inflated pager page,
        // so both paths lead to onClick.
        View cameraButton = findViewById(R.id.cameraButton);
        View galleryButton = findViewById(R.id.galleryButton);
        View miniShotButton = findViewById(R.id.miniShotButton);
        View connectButton = findViewById(R.id.connectButton);
        View productButton = findViewById(R.id.productButton);
        View phonecaseButton = findViewById(R.id.phonecaseButton);

        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        miniShotButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        productButton.setOnClickListener(this);
        phonecaseButton.setOnClickListener(this);

        // Light grey background with a radius of 30 on all four corners. A failure while setting
        // it is ignored, so a missing connectionBG view does not stop startup.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFFEDEDED);
        Utils.setCornerRadius(drawable, 30, 30, 30, 30);
        try {
            findViewById(R.id.connectionBG).setBackground(drawable);
        } catch (Exception e) {
        }

        // Starts the searching animation on the connection icon; checkConnectedDevice later swaps
        // it for printer_done or restarts it. printer_search must be an animation-list drawable,
        // or the cast below throws.
        ImageView dotImage = (ImageView) findViewById(R.id.connectionIcon);
        dotImage.setBackgroundResource(R.drawable.printer_search);
        // Get the background, which has been compiled to an AnimationDrawable object.
        AnimationDrawable frameAnimation = (AnimationDrawable) dotImage.getBackground();
        frameAnimation.start();

        // Set last, once every step of the setup above has run.
        P2PService.appInitializationDone = true;
    }

    /**
     * Shows the first of three help overlays only on the first launch. The flag is committed with
     * commit() before the overlay appears, so the overlays are not shown again even if the user
     * leaves partway. Taps then step through them in onClick: 1, then 2, then 3, then hidden.
     */
    void checkFirstTime() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean firstTime = settings.getBoolean("first_time_opened", false);
        if (firstTime == false) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("first_time_opened", true);
            editor.commit();

            findViewById(R.id.main_help_1).setOnClickListener(this);
            findViewById(R.id.main_help_2).setOnClickListener(this);
            findViewById(R.id.main_help_3).setOnClickListener(this);
            findViewById(R.id.main_help_1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The status block runs first and does not return, so the id switch below also sees the same
     * view. With MULTIPLEFOUND and a device list, it opens the printer picker and drops the
     * tooltip; with NOTFOUND, it opens help.
     */
    @Override
    public void onClick(View view) {
        if (view == myToolTipView ||
                (view == buttonConnectionStatus || view == textViewConnectionStatus)) {

            if (printerFound == PRINTER_FIND_STATUS_MULTIPLEFOUND && p2pList != null) {
                //Show dialog to select Printer from multiple printers found
                List<String> deviceNames = new ArrayList<String>();

                // The cast to WifiP2pDevice is tried first, and a failure falls back to
                // P2PService.PrinterDevice. Names keep the order of p2pList so that showDialog's
                // row positions map back to the same entries.
                for (Object d : p2pList) {
                    try {
                        deviceNames.add(((WifiP2pDevice) d).deviceName);
                    } catch (Exception e) {
                        //Cast exception
                        deviceNames.add(((P2PService.PrinterDevice) d).deviceName);
                    }
                }
                showDialog(this, deviceNames);

                if (myToolTipView != null)
                    myToolTipView.remove();

                myToolTipView = null;

            } else if (printerFound == PRINTER_FIND_STATUS_NOTFOUND) {
                Intent i = new Intent(this, HelpActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        }

        switch (view.getId()) {
            case R.id.cameraButton:
                if (!useLollicam) {
                    Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Stored in the static field so that onActivityResult can find the file the
                    // camera app writes through the FileProvider URI.
                    tempFile = getTempFile(this);

                    // The authority must match a provider declared for the app, or getUriForFile
                    // throws.
                    Uri imageUri = FileProvider.getUriForFile(
                            LandingActivity.this,
                            "com.calravio.printacase.GenericFileProvider",
                            tempFile);
                    photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    photoCaptureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivityForResult(photoCaptureIntent, TAKE_PHOTO_CODE);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                } else {
                    // Launches the other app when it is installed, passing a data URI. Otherwise
                    // it opens the store page, trying the market scheme first and the web page
                    // when no activity handles that scheme.
                    PackageManager manager = getPackageManager();
                    Intent i =
                            manager.getLaunchIntentForPackage("com.calravio.lollicam");
                    if (i != null) {
                        Uri uri = Uri.parse("com.calravio.printacase");
                        i.setData(uri);
                        startActivity(i);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.calravio.lollicam")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.calravio.lollicam")));
                        }
                    }
                }
                break;
            case R.id.galleryButton:
                Intent i = new Intent(this, GalleryActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            case R.id.miniShotButton:
                try {
                    // MiniShot needs both a print controller and PrintController.cameraAvailable;
                    // otherwise a toast explains why. An exception from the controller lookup is
                    // only logged.
                    if (DeviceButtonListener.getPrintController() != null &&
                            PrintController.cameraAvailable) {
                        i = new Intent(this, ActionCapture.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    } else {
                        Toast.makeText(this,
                                getApplicationContext().getString(com.calravio.pickit.R.string.minishot_only),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // The placeholder buttons only show a short-lived coming-soon badge above the tapped
            // view.
            case R.id.diyButton:
                showComingSoon(view);
                break;
            case R.id.productButton:
                i = new Intent(this, ProductActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            case R.id.infoButton:
                i = new Intent(this, InfoActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            case R.id.shopButton:
                i = new Intent(this, WebViewActivity.class);
                i.putExtra("url", "http://www.photo-shop.example/mw/goods/list.asp?gnb=4&cate=338");
                startActivity(i);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            case R.id.cartButton:
                // Opens the shop URL set in onCreate in whichever app handles a VIEW intent.
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Constants.shopURL));
                startActivity(i);
                break;
            case R.id.stickitButton:
                showComingSoon(view);
                break;
            case R.id.phonecaseButton:

                i = new Intent(this, Phonecase.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            case R.id.connectButton:
                // Shows the in-screen connect panel; its cancel row and the back button hide it
                // again.
                connectAppsLayout.setVisibility(View.VISIBLE);
                break;
            // Both connectionIcon and helpButton open HelpActivity with the slide transition.
            case R.id.connectionIcon:
            case R.id.helpButton:
                i = new Intent(this, HelpActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            case R.id.textview_connect_cancel:
                connectAppsLayout.setVisibility(View.GONE);
                break;
            case R.id.layout_connect_facebook:
                i = new Intent(this, FacebookAlbumActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            case R.id.layout_connect_instagram:
                i = new Intent(this, InstagramActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            case R.id.layout_connect_googlephoto:
                showComingSoon(view);
                break;
            case R.id.layout_connect_fotorus:
            case R.id.layout_connect_photowonder:
            case R.id.layout_connect_snapseed:
                // Maps the tapped row to an index in packageNames. Example: the photowonder row
                // gives 1, so startConnect picks the second package.
                if (view.getId() == R.id.layout_connect_fotorus) selectedPackage = 0;
                else if (view.getId() == R.id.layout_connect_photowonder) selectedPackage = 1;
                else if (view.getId() == R.id.layout_connect_snapseed) selectedPackage = 2;

                startConnect();
                break;

            // The default label sits before later cases, which Java allows; a view with an
            // unlisted id does nothing.
            default:
                break;
            // A tap on the video layer stops playback and hides it, the same as back does while
            // the video is playing.
            case R.id.layout_videoPlayer:
                video.stopPlayback();
                findViewById(R.id.layout_videoPlayer).setVisibility(View.GONE);
                break;
            // The first-run overlays form a chain: each tap hides the current one and shows the
            // next, and the third only hides itself.
            case R.id.main_help_1:
                findViewById(R.id.main_help_1).setVisibility(View.GONE);
                findViewById(R.id.main_help_2).setVisibility(View.VISIBLE);
                break;
            case R.id.main_help_2:
                findViewById(R.id.main_help_2).setVisibility(View.GONE);
                findViewById(R.id.main_help_3).setVisibility(View.VISIBLE);
                break;
            case R.id.main_help_3:
                findViewById(R.id.main_help_3).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Reads the battery level of the first available device, or the print controller's level when
     * that device's connectionType is 3, and maps it to one of nine icons. The ranges share end
     * points, and the first match wins: 700 gives battery_20, 705 gives battery_30 and 790 gives
     * battery_100. A level of 0 or below matches no branch, so the old background stays, though
     * its animation is still cleared. An empty list changes nothing, and any exception is only
     * logged.
     */
    void setBatteryIcon() {
        try {
            if (P2PService.availableDevices.size() > 0) {
                int battery = P2PService.availableDevices.get(0).batteryLevel;
                try {
                    // If the controller lookup fails, the level read from the device list is kept.
                    if (P2PService.availableDevices.get(0).connectionType == 3) {
                        battery = DeviceButtonListener.getPrintController().batteryLevel;
                    }
                } catch (Exception e) {
                }
                buttonConnectionStatus.clearAnimation();

                if (battery > 0 && battery <= 700) {
                    buttonConnectionStatus.setBackgroundResource(R.drawable.battery_20);
                } else if (battery >= 700 && battery <= 710) {
                    buttonConnectionStatus.setBackgroundResource(R.drawable.battery_30);
                } else if (battery >= 710 && battery <= 720) {
                    buttonConnectionStatus.setBackgroundResource(R.drawable.battery_40);
                } else if (battery >= 720 && battery <= 730) {
                    buttonConnectionStatus.setBackgroundResource(R.drawable.battery_50);
                } else if (battery >= 730 && battery <= 740) {
                    buttonConnectionStatus.setBackgroundResource(R.drawable.battery_60);
                } else if (battery >= 740 && battery <= 750) {
                    buttonConnectionStatus.setBackgroundResource(R.drawable.battery_70);
                } else if (battery >= 750 && battery <= 765) {
                    buttonConnectionStatus.setBackgroundResource(R.drawable.battery_80);
                } else if (battery >= 765 && battery <= 780) {
                    buttonConnectionStatus.setBackgroundResource(R.drawable.battery_90);
                } else if (battery >= 780 && battery <= 785) {
                    buttonConnectionStatus.setBackgroundResource(R.drawable.battery_100);
                } else if (battery >= 785) {
                    buttonConnectionStatus.setBackgroundResource(R.drawable.battery_100);
                }

                buttonConnectionStatusBack.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the whole process at once; no later lifecycle callbacks such as onDestroy run after it.
     */
    void forceExit() {
        Log.d("test", "Force exit");
        System.exit(0);
    }

    /**
     * When closeOnResume is set, the flag is cleared and the process is ended 500 ms later, so the
     * rest of onResume still runs in between. Each return to the screen resets the status to
     * UNKNOWN with 5 retries and blank text, then registers the handler. If devices are already
     * known, the found text and battery icon are shown right away instead of waiting for the next
     * update.
     */
    protected void onResume() {

        if (PickitApplication.closeOnResume) {
            Log.d("test", "Calling System.exit in LandingActivity...");
            PickitApplication.closeOnResume = false;
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    forceExit();
                }
            }, 500);
        }
        super.onResume();

        findViewById(R.id.layout_videoPlayer).setVisibility(View.GONE);

        printerFound = PRINTER_FIND_STATUS_UNKNOWN;
        searchRetries = 5;
        textViewConnectionStatus.setText("");

        P2PService.registerDeviceListChangeHandler(deviceListChangedHandler);

        try {
            if (P2PService.availableDevices.size() > 0) {
                textViewConnectionStatus.setText(com.calravio.pickit.R.string.printer_found);
                textViewConnectionStatus.startAnimation(fadeOut);
                setBatteryIcon();
            }
        } catch (Exception e) {
        }

        // Runs the update check with a handler that ignores its reply.
        Utils.checkUpdateAvailable(this, new Handler() {
            @Override
            public void handleMessage(Message inputMessage) {
            }
        });
        // Refreshes the shutter button and the connection row from the status just reset above.
        checkMiniShotButton();
        checkConnectedDevice();
    }

    /**
     * Unregisters first, so the handler does not update views while the activity is not in front.
     */
    protected void onPause() {
        P2PService.unRegisterDeviceListChangeHandler(deviceListChangedHandler);

        super.onPause();
    }

    public void onDestroy() {

        Log.d("test", "Minishot onDestroy");
        PickitApplication.unbindServices(this);
        super.onDestroy();
    }

    /**
     * Static so that it outlives this instance: if the activity is recreated while the camera app
     * is open, onActivityResult still finds the path, as long as the process survives.
     */
    private static File tempFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_CODE:
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tempFile)));
                    try {
                        Intent intent = new Intent();
                        intent.setClass(this, CameraPreviewActivity.class);
                        intent.putExtra(Constants.CAMERA_CAPTURE_FILE_URI, Uri.fromFile(tempFile).toString());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

    }

    /**
     * Builds a path in a folder named after the app_name string under external storage, creating
     * that single folder on first use. The file is named from the current time, with day,
     * three-letter month and year, then the 12-hour hour, minutes and seconds, followed by .jpg.
     */
    private File getTempFile(Context context) {

        final File path =
                new File(Environment.getExternalStorageDirectory(), context.getString(com.edmodo.cropper.R.string.app_name));

        if (!path.exists()) {
            path.mkdir();
        }

        final String date = DateFormat.format("ddMMMyyyy_hhmmss", new Date()).toString();

        return new File(path, date + ".jpg");
    }

    /**
     * Returns true only when a tooltip was open, so the first touch just closes it and is
     * consumed; otherwise the touch passes on to other handlers.
     */
    public boolean onTouch(View v, MotionEvent e) {
        if (myToolTipView != null) {
            myToolTipView.remove();
            myToolTipView = null;
            return true;
        }
        return false;
    }

    /**
     * Picks one of three routes. An NDEF NFC intent shows the first record's payload as a toast, a
     * ShowGallery extra opens GalleryScrollActivity with load_type 3, and anything else goes to
     * startIntent for shared images. The NFC route reads message 0 and record 0 directly, so it
     * expects at least one of each.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        Log.d("test", "New intent: " + action+", "+intent);
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

            Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage msg = (NdefMessage) rawMessages[0];
            NdefRecord[] records = msg.getRecords();
            // The payload bytes are turned into text with the platform default charset.
            String tag = new String(records[0].getPayload());
            Log.d("test", "TAG DISCOVERED: " + tag);
            Toast.makeText(this, "Found NFC: " + tag, Toast.LENGTH_SHORT).show();
        } else if (intent.getBooleanExtra("ShowGallery", false)) {
            Intent i = new Intent();
            i.setClass(this, GalleryScrollActivity.class);
            i.putExtra("load_type", 3);
            startActivity(i);
        } else {
            startIntent(intent);
        }
    }

    /**
     * Acts only on ACTION_SEND with an image MIME type and turns the EXTRA_STREAM URI into one
     * that PreviewActivity can open. A URI from the named package and a file URI are resolved to a
     * real path and rebased onto the public DCIM folder, and any other URI is copied into a temp
     * file. Any exception, such as a missing stream extra, is logged and nothing opens.
     */
    void startIntent(Intent intent) {
        Log.d("test", "LANDINGACTIVITY: START INTENT " + intent);
        try {
            String action = intent.getAction();
            String type = intent.getType();

            if (type != null && Intent.ACTION_SEND.equals(action)) {
                Log.d("test", "LANDINGACTIVITY: ACTION_SEND");
                if (type.startsWith("image/")) {
                    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    Log.d("test", "LANDINGACTIVITY: INTENT image/" + imageUri);
                    if (imageUri.toString().contains("com.calravio.lollicam")) {
                        Uri uri = Uri.parse(LargeImageOpener.getRealPathFromURI(this, imageUri));

                        String fileName = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM).getAbsolutePath();
                        Log.d("test", "ENVIRONMENT: " + fileName + "::" + uri);

                        // Keeps the text after "DCIM/" and appends it to the public DCIM path. For
                        // example, "/storage/emulated/0/DCIM/Camera/a.jpg" gives "<DCIM
                        // dir>/Camera/a.jpg". A path without "DCIM/" is kept as it is.
                        if (uri.toString().contains("DCIM/")) {
                            uri = Uri.parse(fileName + "/" +
                                    uri.toString().substring(uri.toString().indexOf("DCIM/") + 5));
                        }
                        imageUri = uri;
                    } else if (!imageUri.toString().startsWith("file:///")) {
                        Log.d("test", "Received file " + imageUri);
                        InputStream inputStream = getContentResolver().openInputStream(imageUri);
                        File previewFile = File.createTempFile("preview", ".jpg");
                        previewFile.deleteOnExit();
                        // Both streams are closed when the block ends. If copying fails, imageUri
                        // keeps the original content URI, and that URI is still passed to the
                        // preview.
                        try (inputStream;
                             FileOutputStream out = new FileOutputStream(previewFile)) {
                            Utils.copyFile(inputStream, out);
                            out.close();
                            imageUri = Uri.fromFile(previewFile);
                            Log.d("test", "Created temp file: " + imageUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A file URI goes through the same real-path lookup and DCIM rebasing as
                        // the named-package branch above.
                        Uri uri = Uri.parse(LargeImageOpener.getRealPathFromURI(this, imageUri));

                        String fileName = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM).getAbsolutePath();
                        Log.d("test", "ENVIRONMENT: " + fileName + "::" + uri);

                        if (uri.toString().contains("DCIM/")) {
                            uri = Uri.parse(fileName + "/" +
                                    uri.toString().substring(uri.toString().indexOf("DCIM/") + 5));
                        }
                        imageUri = uri;

                    }
                    // All three branches end here, with the final imageUri set as the intent data.
                    Intent previewIntent = new Intent(this, PreviewActivity.class);
                    previewIntent.setData(imageUri);
                    startActivity(previewIntent);

                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    Log.d("test", "RECEIVED INTENT: " + imageUri + " " + intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Shows a message that cannot be cancelled and can only be closed with OK. OK opens
     * packageNames[selectedPackage] or, if that package is not installed, its store page. The
     * message text has one product name replaced by this app's app_name string.
     */
    void startConnect() {
        final Dialog dialog = new Dialog(LandingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_connect_message); // custom view
        TextView textView = (TextView) dialog.findViewById(R.id.textview_dialog_connect);
        String mes = getString(com.calravio.pickit.R.string.connect_apps_hint);
        mes = mes.replace("PicKit Sticker", getString(com.edmodo.cropper.R.string.app_name));
        textView.setText(mes);

        ((TextView) dialog.findViewById(R.id.imageview_dialog_connect_message_ok)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        PackageManager manager = getPackageManager();
                        Intent i = manager.getLaunchIntentForPackage(packageNames[selectedPackage]);
                        if (i != null) {
                            startActivity(i);
                        } else {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames[selectedPackage])));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageNames[selectedPackage])));
                            }
                        }
                    }
                });


        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Lists the labels from items. Tapping a row opens the package at the same position, or its
     * store page, and the dialog stays open. Dismissing the dialog clears alert.
     */
    void showConnectApps() {
        final Dialog dialog = new Dialog(LandingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(com.calravio.pickit.R.layout.dialog_connect); // custom view

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                alert = null;
            }
        });

        ListView listView = (ListView) dialog.findViewById(com.calravio.pickit.R.id.connectAppList);

        ArrayList<String> itemList = new ArrayList<String>();
        itemList.addAll(Arrays.asList(items));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, R.layout.connect_app_row, itemList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                PackageManager manager = getPackageManager();
                Intent i = manager.getLaunchIntentForPackage(packageNames[position]);

                if (i != null) {
                    startActivity(i);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames[position])));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageNames[position])));
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Plays the bundled instruction video from its raw resource URI, shows the video layer and
     * closes any open tooltip.
     */
    void setupVideoPlayer() {
        MediaController mc = new MediaController(this);
        mc.setAnchorView(video);

        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.product_instruction_ww);
        video.setVideoURI(uri);
        video.requestFocus();
        video.start();

        findViewById(R.id.layout_videoPlayer).setVisibility(View.VISIBLE);

        if (myToolTipView != null)
            myToolTipView.remove();
        myToolTipView = null;
    }


    // get the left of view relative to window
    private int getRelativeLeft(View myView) {
        // Adds each ancestor's offset until the parent is the root view. Example: a view at left
        // 10 inside a parent at 40 whose parent is the root gives 50. Every parent in between must
        // be a View for the cast to work.
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    // get the top of view relative to window
    private int getRelativeTop(View myView) {
        // Works like getRelativeLeft, but sums getTop over the same chain of parents.
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Runs one second after showComingSoon. It removes whichever badge is current at that moment
     * and does nothing when there is none.
     */
    private Runnable comingSoonCloser = new Runnable() {

        @Override
        public void run() {
            if (comingSoonView != null) {
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.container);
                rl.removeView(comingSoonView);
                comingSoonView = null;
            }
        }
    };

    /**
     * Places an 80 dp square badge centred on the tapped view horizontally and just above it.
     * Example: at density 2.0, px is 160; a view at x 100 with width 200 gives a left margin of
     * 100 + 100 - 80 = 120, and a window top of 500 gives a top margin of 340. Any earlier badge
     * is removed first, so only one is shown at a time.
     */
    void showComingSoon(View v) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, this.getResources().getDisplayMetrics());

        final RelativeLayout rl = (RelativeLayout) findViewById(R.id.container);

        if (comingSoonView != null) {
            rl.removeView(comingSoonView);
            comingSoonView = null;
        }

        if (comingSoonView == null) {
            comingSoonView = new ImageView(this);
            final RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(px, px);
            int[] loc = new int[2];
            v.getLocationInWindow(loc);
            llp.setMargins((int) v.getX() + v.getWidth() / 2 - px / 2, loc[1] - px, 0, 0);

            comingSoonView.setLayoutParams(llp);
            comingSoonView.setImageResource(R.drawable.coming_soon);
            rl.addView(comingSoonView);
            rl.requestLayout();

            new Handler().postDelayed(comingSoonCloser, 1000);
        }

    }

    /**
     * Lists printer names. Tapping row N starts a connection to p2pList entry N, resets
     * printerFound to UNKNOWN so that the next handler update redraws the status, and closes the
     * dialog. The footer hint replaces both the capitalised and the lower-case form of one word
     * with the brand name.
     */
    private void showDialog(Activity activity, List<String> deviceNames) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.item_dialog_printer, R.id.text1, deviceNames);

        final Dialog dialog = new Dialog(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_printer_list, null);


        AutoResizeTextView tv = (AutoResizeTextView) convertView.findViewById(com.calravio.pickit.R.id.tv_printer_list_footer);


        String hint = getString(R.string.printer_mac_address_hint).replace("Cube", P2PService.brandName);
        hint = hint.replace("cube", P2PService.brandName);

        tv.setText(hint);

        ListView lv = (ListView) convertView.findViewById(R.id.printer_list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                //Start pairing with new printer
                Object p = p2pList.get(position);
                P2PService.startConnection(p);
                printerFound = PRINTER_FIND_STATUS_UNKNOWN;
                dialog.dismiss();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(convertView);
        dialog.show();
    }


    /**
     * Runs on each device-list change while registered. Checks go in order: any available device
     * means FOUND; otherwise a cannotConnect flag shows an alert once and clears the flag;
     * otherwise an ongoing WiDi connection shows a connecting-to message; otherwise a non-empty
     * p2pList means MULTIPLEFOUND and an empty one means NOTFOUND. The shutter button and
     * connection row are refreshed after every path except the early return and a thrown
     * exception.
     */
    final Handler deviceListChangedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                if (alert != null) {
                    return;
                }

                printerDeviceList = P2PService.availableDevices;

                boolean devicesFound = false;
                if (printerDeviceList != null && printerDeviceList.size() > 0) {
                    devicesFound = true;
                }

                if (devicesFound) {
                    // Text and tooltip change only on entering FOUND, but the battery icon is
                    // updated on every call.
                    if (printerFound != PRINTER_FIND_STATUS_FOUND) {
                        printerFound = PRINTER_FIND_STATUS_FOUND;
                        textViewConnectionStatus.setText(com.calravio.pickit.R.string.printer_found);
                        textViewConnectionStatus.setAnimation(null);
                        if (myToolTipView != null) {
                            myToolTipView.remove();
                            myToolTipView = null;
                        }
                    }
                    setBatteryIcon();
                } else {
                    if (P2PService.cannotConnect) {
                        P2PService.cannotConnect = false;
                        Utils.showLollipopAlert(LandingActivity.this);
                    } else {
                        // While a WiDi connection is in progress, the status shows the connecting
                        // device's name, and no FOUND, MULTIPLEFOUND or NOTFOUND change is made.
                        if (P2PService.widiConnectionInProgress) {
                            String deviceName = getString(R.string.connecting_to);

                            deviceName += " " + P2PService.connectingP2PDeviceName;
                            textViewConnectionStatus.setText(deviceName);
                            textViewConnectionStatus.startAnimation(fadeOut);
                            if (myToolTipView != null) {
                                myToolTipView.remove();
                                myToolTipView = null;
                            }
                        } else {
                            if (P2PService.p2pList.size() > 0) {
                                searchRetries--;
                                p2pList = P2PService.p2pList;
                                // Redraws when entering MULTIPLEFOUND or when the countdown runs
                                // out. Example: entering sets retries to 3, and the third later
                                // update with devices still listed reaches 0 and shows the tooltip
                                // again.
                                if (printerFound != PRINTER_FIND_STATUS_MULTIPLEFOUND || searchRetries <= 0) {
                                    printerFound = PRINTER_FIND_STATUS_MULTIPLEFOUND;
                                    searchRetries = 3;

                                    String deviceName = getString(R.string.select_printer);
                                    textViewConnectionStatus.setText(deviceName);
                                    textViewConnectionStatus.startAnimation(fadeOut);

                                    String tip = getString(R.string.multiple_connect_hint);
                                    // The sample network name in the hint is replaced with one
                                    // built from brandName.
                                    String p = "Direct-" + P2PService.brandName + "-xxxx";
                                    tip = tip.replace("Direct-Pickit-xxxx", p);
                                    showToolTip(tip, R.id.connectionStatusButton);
                                }
                            } else if (P2PService.p2pList.size() > 0) {
                                searchRetries--;
                                p2pList = P2PService.p2pList;
                                if (printerFound != PRINTER_FIND_STATUS_MULTIPLEFOUND || searchRetries <= 0) {
                                    printerFound = PRINTER_FIND_STATUS_MULTIPLEFOUND;
                                    searchRetries = 3;

                                    String deviceName = getString(R.string.multiple_printers_available);
                                    textViewConnectionStatus.setText(deviceName);
                                    textViewConnectionStatus.startAnimation(fadeOut);

                                    String tip = getString(R.string.multiple_connect_hint);
                                    String p = "Direct-" + P2PService.brandName + "-xxxx";
                                    tip = tip.replace("Direct-Pickit-xxxx", p);
                                    showToolTip(tip, R.id.connectionStatusButton);
                                }
                            } else {
                                searchRetries--;
                                // Entering NOTFOUND, or the countdown reaching 0, redraws the
                                // not-found text and tooltip and resets the countdown to 5.
                                if (printerFound != PRINTER_FIND_STATUS_NOTFOUND || searchRetries <= 0) {
                                    printerFound = PRINTER_FIND_STATUS_NOTFOUND;
                                    searchRetries = 5;

                                    String deviceName = getString(R.string.no_printers_found) + getString(com.calravio.pickit.R.string.no_printers_click);
                                    textViewConnectionStatus.setText(deviceName);

                                    String hintText = getString(R.string.connect_to_wifi_hint) + " (PWD: 12345678)";
                                    String p = "Direct-" + P2PService.brandName + "-xxxx";
                                    hintText = hintText.replace("Direct-Pickit-xxxx", p);
                                    showToolTip(hintText, R.id.connectionStatusButton);
                                }

                            }
                        }
                    }
                }
                checkMiniShotButton();
                checkConnectedDevice();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each back press closes one layer: first the connect panel, then a playing video, and only
     * otherwise the activity itself.
     */
    @Override
    public void onBackPressed() {
        if (connectAppsLayout.getVisibility() == View.VISIBLE) {
            connectAppsLayout.setVisibility(View.GONE);
            return;
        }
        if (video.isPlaying()) {
            video.stopPlayback();
            findViewById(R.id.layout_videoPlayer).setVisibility(View.GONE);

            return;
        }
        super.onBackPressed();
    }


    final Handler BTPermissionCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * For TAKE_PHOTO_CODE, services start when the first result is granted. For
     * MULTIPLE_PERMISSIONS, any denial clears appPermissionsGranted. After the switch, services
     * start whenever appPermissionsGranted is still true, whatever the request code. An empty
     * result array leaves the flag as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case TAKE_PHOTO_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Log.d("test", "BT Permission granted");
                    PickitApplication.startServices(LandingActivity.this);

                }
                break;
            }

            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_DENIED) {
                            appPermissionsGranted = false;
                        }
                    }
                }
            }
        }

        if (appPermissionsGranted) {
            Log.d("test", "BT Permission granted");
            PickitApplication.startServices(LandingActivity.this);
        }
    }


    /**
     * Shows the first device's name and the done icon only when the status is FOUND and a print
     * controller exists. Otherwise it records when searching began, sets the searching frame
     * animation again when the icon has no view animation, and shows the looking-for-printer text.
     * An exception while reading the device list counts as not connected.
     */
    void checkConnectedDevice() {
        PrintController printController = null;
        TextView tv = (TextView) findViewById(R.id.connectionMessage);
        ImageView iv = (ImageView) findViewById(R.id.connectionIcon);
        // Returns at once when the layout has no connectionIcon view.
        if (iv == null) return;
        boolean connected = false;
        try {
            printController = DeviceButtonListener.getPrintController();

            if (printerFound == PRINTER_FIND_STATUS_FOUND && printController != null) {
                CharSequence deviceName = printerDeviceList.get(0).deviceName;
                tv.setText(deviceName);
                iv.setBackgroundResource(R.drawable.printer_done);
                connected = true;
                lastConnectedCheckedTime = 0;

            }
        } catch (Exception e) {
        }

        if (!connected) {

            if (lastConnectedCheckedTime == 0)
                lastConnectedCheckedTime = System.currentTimeMillis();
            // getAnimation refers to a view animation, not the frame animation in the background,
            // so the searching drawable is set and started again on each call where no view
            // animation is attached.
            if (iv.getAnimation() == null) {
                iv.setBackgroundResource(R.drawable.printer_search);
                // Get the background, which has been compiled to an AnimationDrawable object.
                AnimationDrawable frameAnimation = (AnimationDrawable) iv.getBackground();
                frameAnimation.start();
            }

            if ((System.currentTimeMillis() - lastConnectedCheckedTime) > 15000) {
                String txt = getString(com.calravio.pickit.R.string.looking_for_printer);
                tv.setText(txt);
            } else {
                tv.setText(com.calravio.pickit.R.string.looking_for_printer);
            }
        }

    }

    /**
     * Black text and the shutter icon mean that MiniShot is usable: the status is FOUND, and the
     * same two conditions that onClick checks before opening ActionCapture hold. Otherwise the
     * text turns amber and the no-shutter icon is shown. If the lookup throws, the same icon is
     * set but the text colour has zero alpha, which hides the text.
     */
    void checkMiniShotButton() {
        TextView messageView = (TextView) findViewById(R.id.shutterIconText);
        ImageView shutterIconView = (ImageView) findViewById(R.id.shutterIcon);

        try {
            PrintController printController = DeviceButtonListener.getPrintController();

            if (printerFound == PRINTER_FIND_STATUS_FOUND && printController != null
                    && PrintController.cameraAvailable) {
                messageView.setTextColor(Color.BLACK);
                shutterIconView.setImageResource(R.drawable.icon_shutter);
            } else {
                messageView.setTextColor(0xFFFEB800);
                shutterIconView.setImageResource(R.drawable.icon_no_shutter);
            }
        } catch (Exception e) {
            messageView.setTextColor(0x00FEB800);
            shutterIconView.setImageResource(R.drawable.icon_no_shutter);
        }
    }

    /**
     * Keeps at most one tooltip: an open one is removed before the new one is anchored to the view
     * with viewId. Tapping the tooltip goes to onClick, which treats it like a tap on the status
     * button.
     */
    private void showToolTip(String hintText, int viewId) {
        if (myToolTipView != null)
            myToolTipView.remove();
        myToolTipView = toolTipRelativeLayout.showToolTipForView(
                new ToolTip().withText(hintText).withColor(Color.WHITE).withShadow(), findViewById(viewId));
        myToolTipView.setOnToolTipViewClickedListener(this::onClick);
    }


    /**
     * With a count of 1, the pager only asks for position 0, which is the layout_buttons_1 page.
     */
    class MenuAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Pages are identified by their root view, which instantiateItem returns as the page
            // key.
            return v == o;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout = null;
            LayoutInflater inflater = LayoutInflater.from(LandingActivity.this);

            if (position == 0) {
                // Inflates without a parent and adds the view to the container itself, as
                // PagerAdapter requires. It also keeps the MiniShot button and its image in
                // fields.
                layout = inflater.inflate(R.layout.layout_buttons_1, null);
                layout.findViewById(R.id.cameraButton).setOnClickListener(LandingActivity.this);
                layout.findViewById(R.id.galleryButton).setOnClickListener(LandingActivity.this);
                layout.findViewById(R.id.connectButton).setOnClickListener(LandingActivity.this);
                layout.findViewById(R.id.productButton).setOnClickListener(LandingActivity.this);

                minishotButton = (LinearLayout) layout.findViewById(R.id.miniShotButton);
                minishotButtonImage = (ImageView) minishotButton.findViewById(R.id.miniShotButtonImage);
                layout.findViewById(R.id.miniShotButton).setOnClickListener(LandingActivity.this);

                container.addView(layout);
            } else {
                layout = inflater.inflate(R.layout.layout_buttons_2, null);
                layout.findViewById(R.id.stickitButton).setOnClickListener(LandingActivity.this);
                layout.findViewById(R.id.diyButton).setOnClickListener(LandingActivity.this);
                layout.findViewById(R.id.shopButton).setOnClickListener(LandingActivity.this);
                container.addView(layout);
            }

            return layout;
        }

        /**
         * Removes the page view that instantiateItem added, casting the container to ViewPager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }


}
