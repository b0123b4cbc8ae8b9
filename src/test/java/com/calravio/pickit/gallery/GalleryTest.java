/*
 * Robolectric tests for the gallery screens, backed by MediaStoreStub registered as the MediaStore
 * provider over a temp folder of PNG files. A test writes pictures, builds the landing screen,
 * taps the gallery button or passes ShowGallery, then next() builds each started screen and
 * returns its thumbnail item views; grid clicks move from folders to photos to the preview.
 * Thumbnails load off the main thread, so the folder test polls until they appear.
 */
package com.calravio.pickit.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravio.pickit.LandingActivity;
import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.sharperimagedock.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.calravio.stubs.MediaStoreStub;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a 400x300 PNG and sets its modification time from the given value.
     */
    void picture(String name, long time) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", f);
        f.setLastModified(time);
    }

    /** Builds the screen the activity started and returns its grid's item views once shown. */
    List<View> next(Activity from, Class<?> cls, GridView[] grid) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        grid[0] = Robolectric.buildActivity((Class<? extends Activity>) cls, i).setup().get().findViewById(R.id.gallery_grid);
        // Runs posted main-looper work so the grid lays out its children.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> items = new ArrayList<>();
        for (int c = 0; c < grid[0].getChildCount(); c++)
            if (grid[0].getChildAt(c).findViewById(R.id.imageview_thumbnail) != null) items.add(grid[0].getChildAt(c));
        return items;
    }

    /**
     * Reads the bitmap behind the thumbnail's BitmapDrawable.
     */
    Bitmap thumb(View v) {
        return ((BitmapDrawable) ((ImageView) v.findViewById(R.id.imageview_thumbnail)).getDrawable()).getBitmap();
    }

    void click(GridView g, View v) {
        // Clicks with the view's adapter position, as a real tap would.
        g.performItemClick(v, g.getPositionForView(v), 0);
    }

    Activity landing(Intent i) throws Exception {
        // Set before the provider is registered, since it is static and the provider reads from
        // it.
        MediaStoreStub.root = tmp.getRoot();
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        return Robolectric.buildActivity(LandingActivity.class, i).setup().get();
    }

    @Test
    public void foldersOpenPhotosAndPreview() throws Exception {
        picture("Beach/a.png", 1000);
        picture("Beach/b.png", 3000);
        picture("Home/c.png", 2000);
        Activity l = landing(null);
        l.findViewById(R.id.galleryButton).performClick();
        GridView[] g = new GridView[1];
        List<View> folders = next(l, GalleryActivity.class, g);
        assertEquals(2, folders.size());
        // Waits up to 200 rounds of 10 ms for the second folder's thumbnail to load.
        for (int n = 0; n < 200 && thumb(folders.get(1)) == null; n++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int n = 0; n < 2; n++) {
            assertEquals(n == 0 ? "Beach" : "Home", ((TextView) folders.get(n).findViewById(R.id.text_item)).getText().toString());
            // A width below 400 means the thumbnail is scaled down, not the full picture.
            assertTrue(thumb(folders.get(n)).getWidth() < 400);
        }
        click(g[0], folders.get(0));
        // The grid's context is the folder screen, which started the photo screen.
        List<View> photos = next((Activity) g[0].getContext(), GalleryScrollActivity.class, g);
        assertEquals(2, photos.size());
        click(g[0], photos.get(0));
        Intent p = shadowOf((Activity) g[0].getContext()).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), p.getComponent().getClassName());
        // The tapped photo is passed as its MediaStore content URI, here id 2.
        assertEquals("content://media/external/images/media/2", p.getData().toString());
    }

    @Test
    public void emptyStoreShowsEmptyGrid() throws Exception {
        Activity l = landing(null);
        l.findViewById(R.id.galleryButton).performClick();
        // With no pictures the folder grid has no items.
        assertEquals(0, next(l, GalleryActivity.class, new GridView[1]).size());
    }

    @Test
    public void showGalleryOpensAllPhotos() throws Exception {
        picture("Beach/a.png", 1000);
        picture("Home/c.png", 2000);
        // The ShowGallery extra makes the landing screen start GalleryScrollActivity directly with
        // load_type 3, which lists the photos of both folders.
        Activity l = landing(new Intent().putExtra("ShowGallery", true));
        assertEquals(3, shadowOf(l).peekNextStartedActivity().getIntExtra("load_type", 0));
        assertEquals(2, next(l, GalleryScrollActivity.class, new GridView[1]).size());
    }
}
