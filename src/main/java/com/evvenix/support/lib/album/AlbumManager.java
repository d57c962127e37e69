package com.evvenix.support.lib.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from the media store, all together (newest first) and grouped by
 * folder (bucket). The lists are kept until a caller asks for a refresh.
 */
public class AlbumManager {
    private static final String TAG = "AlbumManager";

    private static volatile AlbumManager instance;

    private Context context;
    private List<ImageItem> images;
    private List<AlbumFolder> folders;

    private AlbumManager() {
    }

    public static AlbumManager getInstance() {
        if (instance == null) {
            synchronized (AlbumManager.class) {
                if (instance == null) {
                    instance = new AlbumManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context to read through; a different one drops the lists read so far.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (appContext != this.context) {
            this.context = appContext;
            images = null;
            folders = null;
        }
    }

    /**
     * Every image on the device, newest first. With refresh false the last read is reused when
     * there is one.
     */
    public synchronized List<ImageItem> getImages(boolean refresh) {
        if (refresh || images == null) {
            load();
        }
        return new ArrayList<ImageItem>(images);
    }

    /**
     * The device's image folders, the folder of the newest image first. With refresh false the
     * last read is reused when there is one.
     */
    public synchronized List<AlbumFolder> getFolders(boolean refresh) {
        if (refresh || folders == null) {
            load();
        }
        return new ArrayList<AlbumFolder>(folders);
    }

    private void load() {
        List<ImageItem> allImages = new ArrayList<ImageItem>();
        Map<String, AlbumFolder> bucketFolders = new LinkedHashMap<String, AlbumFolder>();
        if (context == null) {
            images = allImages;
            folders = new ArrayList<AlbumFolder>();
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Map<String, String> thumbnails = readThumbnails(resolver);
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID};
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataColumn);
                    // Rows whose file is gone (deleted outside the media store) are left out.
                    if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                        continue;
                    }
                    ImageItem item = new ImageItem();
                    item.imagePath = path;
                    item.thumbnailPath = thumbnails.get(cursor.getString(idColumn));
                    allImages.add(item);

                    String bucket = bucketColumn >= 0 ? cursor.getString(bucketColumn) : null;
                    if (TextUtils.isEmpty(bucket)) {
                        bucket = new File(path).getParent();
                    }
                    AlbumFolder folder = bucketFolders.get(bucket);
                    if (folder == null) {
                        folder = new AlbumFolder();
                        bucketFolders.put(bucket, folder);
                    }
                    folder.imageList.add(item);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "read images failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        images = allImages;
        folders = new ArrayList<AlbumFolder>(bucketFolders.values());
    }

    /**
     * Image id to thumbnail path, for the thumbnails whose file exists.
     */
    private Map<String, String> readThumbnails(ContentResolver resolver) {
        Map<String, String> thumbnails = new HashMap<String, String>();
        String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                        thumbnails.put(cursor.getString(0), path);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "read thumbnails failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return thumbnails;
    }
}
