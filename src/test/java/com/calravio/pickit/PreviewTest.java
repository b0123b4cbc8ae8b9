package com.calravio.pickit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.*;
import android.os.*;
import android.provider.*;
import android.widget.*;

import com.calravio.pickit.ActionCapture.ActionCapture;
import com.calravio.pickit.camera.CameraPreviewActivity;
import com.calravio.pickit.phonecase.Phonecase;
import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.sharperimagedock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
    ActivityController<LandingActivity> c;
    LandingActivity landing;

    @Before
    public void start() {
        c = Robolectric.buildActivity(LandingActivity.class).setup();
        landing = c.get();
    }

    static void png(OutputStream out, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static Bitmap shown(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    static int center(Activity a) {
        return shown(a, R.id.previewImage).getPixel(448, 448);
    }

    @Test
    public void cameraResultShowsCapture() throws Exception {
        landing.findViewById(R.id.cameraButton).performClick();
        Intent capture = shadowOf(landing).getNextStartedActivityForResult().intent;
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), out.getPath().substring(9))), Color.RED);
        shadowOf(landing).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Color.RED, center(next(landing, CameraPreviewActivity.class)));
    }

    @Test
    public void sharedImageOpensPreview() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File f = new File(dcim, "a.png");
        png(new FileOutputStream(f), Color.GREEN);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        png(bytes, Color.BLUE);
        Uri content = Uri.parse("content://media/external/images/1");
        shadowOf(landing.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(bytes.toByteArray()));
        c.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, content));
        assertEquals(Color.BLUE, center(next(landing, PreviewActivity.class)));
        c.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f)));
        assertEquals(Color.GREEN, center(next(landing, PreviewActivity.class)));
    }

    @Test
    public void testPrintShowsTestPictureAndNeedsPrinter() {
        landing.findViewById(R.id.infoButton).performClick();
        InfoActivity info = next(landing, InfoActivity.class);
        info.findViewById(R.id.testPrintButton).performClick();
        PreviewActivity p = next(info, PreviewActivity.class);
        Bitmap b = shown(p, R.id.previewImage);
        assertEquals(896, b.getWidth());
        assertEquals(896, b.getHeight());
        assertEquals(Color.RED, b.getPixel(0, 0));
        assertEquals(Color.BLACK, b.getPixel(895, 895));
        for (int i = 0; i < 9; i++) p.findViewById(R.id.moreCopiesButton).performClick();
        assertEquals("5", ((TextView) p.findViewById(R.id.copiesText)).getText().toString());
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
        shadowOf(list).performItemClick(1);
        File f = new File(pc.getCacheDir(), "android_cases/android_cases_1.png");
        assertEquals(BitmapFactory.decodeStream(new FileInputStream(f)).getPixel(0, 0), center(next(pc, PreviewActivity.class)));
    }

    @Test
    public void miniShotWithoutPrinter() {
        landing.findViewById(R.id.miniShotButton).performClick();
        assertEquals(landing.getString(R.string.minishot_only), ShadowToast.getTextOfLatestToast());
        ActionCapture a = Robolectric.buildActivity(ActionCapture.class).setup().get();
        a.findViewById(R.id.shutterButton).performClick();
        assertEquals(a.getString(R.string.no_printer), ShadowToast.getTextOfLatestToast());
    }
}
