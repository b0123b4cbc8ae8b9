package com.calravio.pickit.print.ppvp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.*;
import android.net.wifi.WifiManager;
import android.os.*;
import android.provider.*;
import android.widget.*;

import com.calravio.pickit.ActionCapture.ActionCapture;
import com.calravio.pickit.InfoActivity;
import com.calravio.pickit.LandingActivity;
import com.calravio.pickit.camera.CameraPreviewActivity;
import com.calravio.pickit.phonecase.Phonecase;
import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.sharperimagedock.R;
import com.calravio.stubs.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowToast;

import java.io.*;

/** Preview, camera preview, MiniShot and phone case; the stand-in printer where one prints. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowP2pSearch.class)
public class PreviewPrintTest {
	/**
	 * Each test gets new folders and files for pictures and printer output, deleted after the
	 * test, so print numbering starts again from 1.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Kept so tests can hand the running landing new intents and pause it.
	 */
	ActivityController<LandingActivity> c;
	LandingActivity landing;
	/**
	 * Set only by connect(); print() and saved() read it, so any test that uses them must connect
	 * first.
	 */
	StandInPrinter p;

	@Before
	public void start() {
		// A static field, so it is cleared before each test to keep an earlier test's controller
		// from being reused.
		DeviceButtonListener.controller = null;
		c = Robolectric.buildActivity(LandingActivity.class).setup();
		landing = c.get();
	}

	/** Connects the stand-in printer the way the app finds it: at the WiFi gateway. */
	void connect(File camera) throws Exception {
		p = new StandInPrinter(0, "SI", 80, 9, 4, 6, 7650, camera, tmp.newFolder());
		PrintController.port = p.port();
		DhcpInfo d = new DhcpInfo();
		d.gateway = 0x0100007F;
		shadowOf(landing.getSystemService(WifiManager.class)).setDhcpInfo(d);
		// As in PrinterLinkTest.start, waits past one second after the landing was built before
		// the service is started.
		Thread.sleep(1100);
		// Robolectric starts no services itself, so the service is created and given one start
		// command here.
		Robolectric.buildService(P2PService.class).create().startCommand(0, 0);
		// Returns once the search has listed a device; waitFor fails the test if none turns up.
		PrinterLinkTest.waitFor(() -> !P2PService.availableDevices.isEmpty());
	}

	/**
	 * A 40x30 picture of one color, so a sample at its center reads exactly that color; returns
	 * the same file so calls can be nested.
	 */
	static File png(File f, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/**
	 * Takes the activity that from last started, checks its class and runs it through create,
	 * start and resume with that intent; if nothing was started, i is null and the test fails.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * Fails with a ClassCastException if the view shows something other than a BitmapDrawable.
	 */
	static Bitmap shown(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	/**
	 * For a 40x30 picture this samples (20, 15).
	 */
	static int center(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static int center(Activity a) {
		return center(shown(a, R.id.previewImage));
	}

	int print(Activity a, int n) throws Exception {
		a.findViewById(R.id.printButton).performClick();
		PrinterLinkTest.waitFor(() -> p.printed == n && !PrintService.isBusy());
		return saved(n);
	}

	int saved(int n) throws Exception {
		return center(BitmapFactory.decodeStream(new FileInputStream(new File(p.out, "print" + n + ".png"))));
	}

	@Test
	public void cameraResultShowsCapture() throws Exception {
		// The camera button asks for a result; the next line takes that capture intent with its
		// output URI.
		landing.findViewById(R.id.cameraButton).performClick();
		Intent capture = shadowOf(landing).getNextStartedActivityForResult().intent;
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the red picture where the camera app would have saved it, taking the URI path
		// after its first nine characters as relative to external storage.
		png(new File(Environment.getExternalStorageDirectory(), out.getPath().substring(9)), Color.RED);
		// The result carries no data, so the picture can only come from the file at the output
		// URI.
		shadowOf(landing).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(Color.RED, center(next(landing, CameraPreviewActivity.class)));
	}

	@Test
	public void sharedImagesShownAndPrintedTwice() throws Exception {
		// null: this printer has no camera.
		connect(null);
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		Uri content = Uri.parse("content://media/external/images/1");
		// The content URI is served by the shadow resolver from a blue PNG, while the file URI
		// below points at a green one in DCIM.
		shadowOf(landing.getContentResolver()).registerInputStream(content, new FileInputStream(png(tmp.newFile(), Color.BLUE)));
		Uri file = Uri.fromFile(png(new File(dcim, "a.png"), Color.GREEN));
		int n = 0;
		for (Uri u : new Uri[]{content, file}) {
			// Each share goes to the running landing as a new intent, and the landing opens the
			// preview for it.
			c.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, u));
			PreviewActivity a = next(landing, PreviewActivity.class);
			int color = u == content ? Color.BLUE : Color.GREEN;
			assertEquals(color, center(a));
			// One click raises the copies to 2, so the first pass waits for print2.png and checks
			// print1.png too, and the second pass checks print4.png and print3.png.
			a.findViewById(R.id.moreCopiesButton).performClick();
			assertEquals(color, print(a, n += 2));
			assertEquals(color, saved(n - 1));
		}
		assertEquals(landing.getString(R.string.printing), ShadowToast.getTextOfLatestToast());
		// A picture outside DCIM, in the temporary folder, must still be previewed.
		Uri outside = Uri.fromFile(png(tmp.newFile(), Color.YELLOW));
		c.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, outside));
		assertEquals(Color.YELLOW, center(next(landing, PreviewActivity.class)));
	}

	@Test
	public void testPrintShowsTestPictureAndNeedsPrinter() {
		landing.findViewById(R.id.infoButton).performClick();
		InfoActivity info = next(landing, InfoActivity.class);
		info.findViewById(R.id.testPrintButton).performClick();
		PreviewActivity p = next(info, PreviewActivity.class);
		Bitmap b = shown(p, R.id.previewImage);
		// The test picture is 896 pixels square, red at its top-left corner and black at its
		// bottom-right.
		assertEquals(896, b.getWidth());
		assertEquals(896, b.getHeight());
		assertEquals(Color.RED, b.getPixel(0, 0));
		assertEquals(Color.BLACK, b.getPixel(895, 895));
		// The count starts at 1 (one click gives 2 copies elsewhere), so nine clicks would reach
		// 10; the text shows 5, so the count stops at 5.
		for (int i = 0; i < 9; i++) p.findViewById(R.id.moreCopiesButton).performClick();
		assertEquals("5", ((TextView) p.findViewById(R.id.copiesText)).getText().toString());
		// No connect() here, so printing must refuse with the no-printer message.
		p.findViewById(R.id.printButton).performClick();
		assertEquals(p.getString(R.string.no_printer), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phonecasePickOpensTemplate() throws Exception {
		landing.findViewById(R.id.phonecaseButton).performClick();
		Phonecase pc = next(landing, Phonecase.class);
		ListView list = pc.findViewById(R.id.caseList);
		assertEquals(2, list.getCount());
		assertEquals("iphone_cases_1", list.getItemAtPosition(0));
		assertEquals("android_cases_1", list.getItemAtPosition(1));
		// Picking the second template must leave its picture in the cache folder, and the preview
		// must show that same picture.
		shadowOf(list).performItemClick(1);
		File f = new File(pc.getCacheDir(), "android_cases/android_cases_1.png");
		assertEquals(center(BitmapFactory.decodeStream(new FileInputStream(f))), center(next(pc, PreviewActivity.class)));
	}

	@Test
	public void miniShotWithoutPrinter() {
		landing.findViewById(R.id.miniShotButton).performClick();
		assertEquals(landing.getString(R.string.minishot_only), ShadowToast.getTextOfLatestToast());
		// Built directly, since without a printer the landing started no capture screen.
		ActionCapture a = Robolectric.buildActivity(ActionCapture.class).setup().get();
		a.findViewById(R.id.shutterButton).performClick();
		assertEquals(a.getString(R.string.no_printer), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void miniShotsFromPrinterCameraOnePrinted() throws Exception {
		connect(png(tmp.newFile(), Color.RED));
		landing.findViewById(R.id.miniShotButton).performClick();
		// Pauses the landing, as Android does when the next screen covers it.
		c.pause();
		ActionCapture a = next(landing, ActionCapture.class);
		a.findViewById(R.id.shutterButton).performClick();
		PrinterLinkTest.waitFor(() -> a.findViewById(R.id.printButton).isEnabled());
		assertEquals(Color.RED, center(shown(a, R.id.shotImage)));
		png(p.camera, Color.YELLOW);
		// The next status line reports the button press once, since statusLine clears the flag;
		// the app must then fetch the new yellow shot.
		p.pressButton();
		PrinterLinkTest.waitFor(() -> center(shown(a, R.id.shotImage)) == Color.YELLOW);
		a.findViewById(R.id.printButton).performClick();
		assertEquals(Color.YELLOW, print(next(a, PreviewActivity.class), 1));
	}
}
