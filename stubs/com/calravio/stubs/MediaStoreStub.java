// Stand-in for Android's MediaStore images provider: not part of the app.
package com.calravio.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rows are the picture files in root's subfolders (the buckets), newest first; orientation 0. */
public class MediaStoreStub extends ContentProvider {
    public static File root;
    static final List<String> COLS = Arrays.asList("_id", "bucket_id", "bucket_display_name", "orientation", "_data", "date_taken");

    List<File> files() {
        List<File> all = new ArrayList<>();
        for (File d : root.listFiles()) if (d.isDirectory()) all.addAll(Arrays.asList(d.listFiles()));
        all.sort(null);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<File> all = files(), sorted = new ArrayList<>(all);
        sorted.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        MatrixCursor c = new MatrixCursor(projection);
        for (File f : sorted) {
            String bucket = "" + f.getParent().hashCode();
            // Unlike the real MediaStore provider, this stub ignores the selection text and
            // sortOrder and only matches args[0] against the bucket id.
            if (args != null && !args[0].equals(bucket)) continue;
            Object[] row = {all.indexOf(f) + 1, bucket, f.getParentFile().getName(), 0, f.getPath(), f.lastModified()};
            Object[] out = new Object[projection.length];
            for (int i = 0; i < out.length; i++) out[i] = row[COLS.indexOf(projection[i])];
            c.addRow(out);
        }
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Every mode gives a read-only descriptor in this stub.
        return ParcelFileDescriptor.open(files().get(Integer.parseInt(uri.getLastPathSegment()) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    public boolean onCreate() { return true; }
    public String getType(Uri uri) { return null; }
    public Uri insert(Uri uri, ContentValues v) { return null; }
    public int delete(Uri uri, String s, String[] a) { return 0; }
    public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
