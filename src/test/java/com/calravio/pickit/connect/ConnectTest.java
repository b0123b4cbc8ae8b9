/*
 * Robolectric tests for the photo-source screens reached from the landing screen's connect
 * overlay. Before each test a temp folder gets three small files in two folders, and
 * StandInPhotoService is started on it, with its url() set as the endpoint of both screens. open()
 * taps the overlay entry and builds the screen it starts; pickLast waits for the list to fill,
 * since loading runs off the main thread, and taps the last row; assertPreview waits for the
 * preview intent and compares the file's bytes.
 */
package com.calravio.pickit.connect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calravio.pickit.LandingActivity;
import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.sharperimagedock.R;
import com.calravio.stubs.StandInPhotoService;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    StandInPhotoService service;

    @Before
    public void start() throws Exception {
        // Each file holds its own relative path, so the preview's bytes tell which file was
        // picked.
        for (String f : new String[]{"a/1.jpg", "a/2.jpg", "b/3.jpg"}) {
            File file = new File(tmp.getRoot(), f);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), f.getBytes());
        }
        service = new StandInPhotoService(tmp.getRoot(), 0);
        // Both endpoints are static, so they must be set before any screen is built.
        FacebookAlbumActivity.graphUrl = InstagramActivity.apiUrl = service.url();
    }

    @After
    public void stop() {
        // Stopped after each test; the error test stops it early as well.
        service.stop();
    }

    /** Opens the landing screen's connect overlay, taps the entry and builds the screen it starts. */
    static <T extends Activity> T open(int entry, Class<T> cls) {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.connectButton).performClick();
        assertEquals(View.VISIBLE, landing.findViewById(R.id.layout_connect_apps).getVisibility());
        landing.findViewById(entry).performClick();
        Intent i = shadowOf(landing).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Leaves no started intents queued before the new screen is built, so later waits see only
        // what that screen starts.
        shadowOf(landing).clearNextStartedActivities();
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Polls up to 300 times, parking 10 ms and running posted main-looper work each time, about
     * three seconds in all; the final assert fails the test on timeout.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(10_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for these rows and taps the last one. */
    static void pickLast(Activity a, String... rows) throws Exception {
        ListView list = a.findViewById(R.id.photo_list);
        // The first row is checked as well as the count, so a list that still holds other rows
        // doesn't pass.
        await(() -> list.getCount() == rows.length && rows[0].equals(list.getItemAtPosition(0)));
        for (int i = 0; i < rows.length; i++) assertEquals(rows[i], list.getItemAtPosition(i));
        // A null view is enough; the item click goes by position.
        list.performItemClick(null, rows.length - 1, 0);
    }

    /** Waits for the started preview and checks its file holds these bytes. */
    static void assertPreview(Activity a, String bytes) throws Exception {
        // peek leaves the intent queued, so the next line can still take it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), i.getComponent().getClassName());
        // The preview's data is a file path; its bytes are the relative path of the picked file.
        assertEquals(bytes, new String(Files.readAllBytes(new File(i.getData().getPath()).toPath())));
    }

    @Test
    public void facebookAlbumsThenPhotosThenPreview() throws Exception {
        FacebookAlbumActivity a = open(R.id.layout_connect_facebook, FacebookAlbumActivity.class);
        // Two folders give albums "a" and "b"; tapping "b" shows its one file as "Photo 1", which
        // previews b/3.jpg.
        pickLast(a, "a", "b");
        pickLast(a, "Photo 1");
        assertPreview(a, "b/3.jpg");
    }

    @Test
    public void instagramRecentPhotoToPreview() throws Exception {
        InstagramActivity a = open(R.id.layout_connect_instagram, InstagramActivity.class);
        // The recent list holds all three files, and the last one is b/3.jpg.
        pickLast(a, "Photo 1", "Photo 2", "Photo 3");
        assertPreview(a, "b/3.jpg");
    }

    @Test
    public void stoppedServiceShowsError() throws Exception {
        // With the service stopped before the screen opens, loading fails: the error view shows
        // and the list stays empty.
        service.stop();
        InstagramActivity a = open(R.id.layout_connect_instagram, InstagramActivity.class);
        await(() -> a.findViewById(R.id.photo_error).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) a.findViewById(R.id.photo_list)).getCount());
    }
}
