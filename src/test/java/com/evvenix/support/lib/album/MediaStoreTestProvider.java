/*
 * Serves content uris under MediaStore's authority from an in-memory SQLite database, so code that
 * reads the media store sees the rows a test has inserted. onCreate builds an images table and a
 * thumbnails table. table maps a uri's path segments to one of those tables, and isRow tells a
 * single-row uri from a collection uri. query, insert, update and delete pass straight through to
 * the database. openFile looks up a row's _data path and opens that file read-only. writePng and
 * addImage let a test put a real PNG on disk and a row pointing at it.
 */
package com.evvenix.support.lib.album;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Test stand-in for the device's media store (authority "media"): the images and thumbnails
 * tables in an in-memory database, and openFile on an image's row opening its file.
 */
public class MediaStoreTestProvider extends ContentProvider {
    /**
     * Created in onCreate and held for the provider's lifetime. SQLiteDatabase.create with a null
     * path opens a database that lives only in memory, so each newly created provider starts
     * empty.
     */
    private SQLiteDatabase db;

    /** Registers the provider for MediaStore's authority in this test's Robolectric world. */
    public static MediaStoreTestProvider install() {
        return Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
    }

    /** Writes a real PNG of the given size and one colour. */
    public static File writePng(File file, int width, int height, int rgb) throws IOException {
        // Creates missing folders such as DCIM first, because ImageIO.write does not create parent
        // directories.
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", file);
        return file;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, date_added INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER, _data TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Expects paths such as external/images/media or external/images/thumbnails. Segment 1
        // must be images and segment 2 picks the table; any other path, including a shorter one,
        // throws.
        if (segments.size() >= 3 && "images".equals(segments.get(1))) {
            if ("media".equals(segments.get(2))) {
                return "images";
            }
            if ("thumbnails".equals(segments.get(2))) {
                return "thumbnails";
            }
        }
        throw new IllegalArgumentException("unknown uri " + uri);
    }

    private static boolean isRow(Uri uri) {
        // A fourth segment is the row id, as in external/images/media/7.
        return uri.getPathSegments().size() == 4;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A row uri replaces any selection the caller passed with a match on its own id, so the
        // caller's selection arguments are dropped.
        if (isRow(uri)) {
            selection = "_id = ?";
            selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appends the new rowid to the collection uri, which gives the row uri that addImage
        // returns.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return isRow(uri) ? "image/png" : "vnd.android.cursor.dir/image";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Goes through query, so a row uri narrows the result to that one image, and the first
        // column read is its _data path.
        Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                // A uri with no matching row gets the FileNotFoundException that openFile
                // declares, instead of a null descriptor.
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            // The cursor is closed on both the success and the failure path, while the returned
            // descriptor stays open for the caller.
            cursor.close();
        }
    }

    /** Adds an image row the way the media scanner would, returning its content uri. */
    public static Uri addImage(android.content.Context context, File file, String bucket, long dateAdded) {
        // The bucket string is used as both BUCKET_ID and BUCKET_DISPLAY_NAME, so folders are
        // grouped and labelled by the same value.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.BUCKET_ID, bucket);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
