/*
 * Gets a photo from the camera or the gallery, copies or compresses images into one shared temp
 * file, and decodes image files into bitmaps small enough for memory. Camera capture,
 * saveBitmapToTempFile and copyUriToTempFile all write to TEMP_IMAGE_PATH, so each call replaces
 * the file the last one left. The decoding methods all read the image bounds first with
 * inJustDecodeBounds, choose an inSampleSize from them, and only then decode pixels.
 * calculateSampleSize and calculateRawSampleSize turn a side-length limit and a pixel-count limit
 * into that sample size.
 */
package com.aldatro.bus.base.support.component.imagecrop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.evvenix.AppConstants;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.AssetCopier;
import com.evvenix.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageCropHelper {

    public static final String TAG = ImageCropHelper.class.getSimpleName();
    /**
     * Shared output file for camera capture, saved bitmaps and copied URIs; only one image lives
     * here at a time.
     */
    public static final String TEMP_IMAGE_PATH = AppConstants.imagePath
            + "imagecontroller_tmp_image.jpg";
    public static final int THUMB_SIZE = 360; // thumbnail size
    /**
     * 缩略图解码时允许的最大像素数
     */
    static final int MAX_THUMBNAIL_PIXELS = 2764800;

    /**
     * Both decode constants feed decodeSampled only through Math.min, so 800 is the minimum side
     * length passed to calculateSampleSize.
     */
    private static final int DECODE_WIDTH = 800;
    private static final int DECODE_HEIGHT = 800;
    /**
     * Base size of the short side in decodeBitmap, before it is stretched to the image's aspect
     * ratio.
     */
    private static final int TARGET_WIDTH = 960;
    private static final int TARGET_HEIGHT = 960;
    static final int SMALL_SIZE = 320;
    static final int MAX_DECODE_SIZE = 640;
    /**
     * Pixel limit for copyUriToTempFile, paired with MAX_DECODE_SIZE as the side limit.
     */
    static final int MAX_DECODE_PIXELS = 393216;
    private static final String IMAGE_MIME_TYPE = "image/*";
    /**
     * Used for its ContentResolver, and cast to Activity in startImageIntent, so it must be an
     * Activity if that method is called.
     */
    private Context mContext;

    public ImageCropHelper(Context context) {
        mContext = context;
    }

    /**
     * Request codes 1 and 5 open the camera and 2 opens the gallery picker; any other code builds
     * no intent and starts nothing.
     */
    public void startImageIntent(int requestCode) {
        Intent intent = null;
        switch (requestCode) {
        case 1:
        case 5:
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The old temp file is deleted first so a cancelled capture cannot leave an earlier
            // image at the output path.
            File temp = new File(TEMP_IMAGE_PATH);
            if (temp.exists()) {
                temp.delete();
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
            break;
        case 2:
            intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_MIME_TYPE);
            break;
        default:
            break;
        }
        if (intent != null) {
            try {
                // The same requestCode is passed on so the caller's result handler can tell camera
                // results from gallery results.
                ActivityLauncher.startActivityForResult((Activity) mContext, intent, requestCode);
            } catch (ActivityNotFoundException e) {
                // With no app able to handle the intent the exception is only printed, and the
                // caller gets no result.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the written file only when it exists and is non-empty, and null on any write error.
     * It throws before writing if external storage is not mounted.
     */
    public File saveBitmapToTempFile(Bitmap bitmap) {
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            throw new RuntimeException("No sd card found");
        }
        // The size cap is 200 * 1024 = 204800 bytes of JPEG data.
        byte[] bytes = compressBitmap(bitmap, 600, 200 * 1024);
        File file = new File(TEMP_IMAGE_PATH);
        FileOutputStream outStream = null;

        try {
            outStream = new FileOutputStream(file);
            outStream.write(bytes);
            outStream.flush();

            if (file.exists() && file.length() > 0) {
                return file;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 压缩图片
     */
    public byte[] compressBitmap(Bitmap bitmap, int maxPixels, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        float scaleWidth = 1;
        float scaleHeight = 1;

        // Both scale factors are 1, so the copy keeps the original width and height.
        matrix.postScale(scaleWidth, scaleHeight);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int compressQuality = 70;
        bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, baos);

        int currentSize = baos.size();
        // Each pass encodes at the current quality and then lowers it by 10. The loop ends once
        // the output fits maxSize or quality reaches 0, so the lowest quality encoded is 10 and
        // the result can still exceed maxSize.
        while (compressQuality != 0 && currentSize > maxSize) {
            if (compressQuality < 0) {
                compressQuality = 0;
            }
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, baos);
            currentSize = baos.size();
            compressQuality -= 10;
        }
        byte[] byteArray = baos.toByteArray();

        return byteArray;
    }

    /**
     * 得到最新生成的图片ID
     */
    public Uri getLatestImageUri() {
        // Sorting by DATE_TAKEN descending puts the newest image in the first row. Its _ID is
        // appended to the external images content path, and null is returned when the table is
        // empty.
        ContentResolver mContentResolver = mContext.getContentResolver();
        String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATE_TAKEN };
        String orderBy = projection[1] + " DESC";
        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, orderBy);
        Uri uri = null;
        if (cursor.moveToFirst()) {
            int photoId = cursor.getInt(0);
            uri = Uri.parse("content://media/external/images/media/" + photoId);
        }
        cursor.close();
        return uri;
    }

    /**
     * 对从uri获取的bitmap进行缩小
     */
    public static Bitmap decodeSampled(final InputStream inputStream) throws Exception {
        // A null stream returns null.
        Bitmap bitmap = null;
        if (inputStream != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The whole stream is buffered into a byte array so the bounds pass and the pixel pass
            // can both decode from the same data.
            byte[] data = AssetCopier.readAll(inputStream);
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Example: a 4000x3000 image gives a lower bound of ceil(sqrt(12000000 / 640000)) = 5
            // and an upper bound of min(5, 3) = 3. The raw size is therefore 5, which rounds to 8.
            options.inSampleSize = calculateSampleSize(options, Math.min(DECODE_WIDTH, DECODE_HEIGHT),
                    640000);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            return bitmap;
        }
        return bitmap;
    }

    /**
     * Raw sizes up to 8 round up to the next power of two (3 → 4, 5 → 8). Larger ones round up to
     * a multiple of 8 (10 → 16), so the decoded image never exceeds the limits the raw size met.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        final int DEFAULT_MIN_SAMPLE_SIZE = 8;
        int initialSize = calculateRawSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= DEFAULT_MIN_SAMPLE_SIZE) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that brings the pixel count under maxNumOfPixels.
     * upperBound is the largest factor that keeps both sides at least minSideLength. A value of -1
     * turns off either limit.
     */
    private static int calculateRawSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the limits conflict, the pixel limit wins. For example, 1280x960 against 640 and
        // 393216 gives lower 2 and upper 1, so the result is 2.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /*
     * 获取缩略图
     */
    @SuppressLint("NewApi")
    public static Bitmap extractThumbnail(String file, int round_h, int round_w, Bitmap.Config preferedConfig) {
        Bitmap inputBmp = null;
        Bitmap bitmap = null;
        if (file == null) {
            Logger.error(TAG, "extractThumbNail path null or nil");
            return null;
        } else if (round_h > 0 && round_w > 0) {
            BitmapFactory.Options op = new BitmapFactory.Options();

            try {
                op.inJustDecodeBounds = true;
                inputBmp = BitmapFactory.decodeFile(file, op);
                if (inputBmp != null) {
                    inputBmp.recycle();
                    inputBmp = null;
                }
                Logger.debug(TAG, "extractThumbNail: round=" + round_w + "x" + round_h);

                double beY = 1.0 * op.outHeight / round_h;
                double beX = 1.0 * op.outWidth / round_w;
                Logger.debug(TAG, "extractThumbNail: extract beX = " + beX + ", beY = " + beY);
                // The smaller of the two ratios is truncated to an integer so sampling never
                // shrinks either side below the box.
                op.inSampleSize = (beY > beX ? (int) beX : (int) beY);
                if (op.inSampleSize <= 1) {
                    op.inSampleSize = 1;
                }

                // NOTE: out of memory error
                while ((op.outHeight * op.outWidth / op.inSampleSize / op.inSampleSize) > MAX_THUMBNAIL_PIXELS) {
                    op.inSampleSize++;
                }

                int desHeight = 0;
                int desWidth = 0;

                // The side with the smaller ratio is fitted exactly and the other keeps the aspect
                // ratio. Example: 4000x3000 into 1440x960 gives beX 2.78 and beY 3.125, so the
                // image is scaled to 1440x1080.
                if (beY > beX) {
                    desWidth = round_w;
                    desHeight = (int) (1.0 * round_w * op.outHeight / op.outWidth);
                } else {
                    desHeight = round_h;
                    desWidth = (int) (1.0 * round_h * op.outWidth / op.outHeight);
                }

                op.inJustDecodeBounds = false;

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    // A mutable bitmap is requested on API levels where the option exists.
                    op.inMutable = true;
                }
                if (null != preferedConfig) {
                    op.inPreferredConfig = preferedConfig;
                }

                Logger.info(TAG, "bitmap required size=" + desWidth + "x" + desHeight
                        + ", orig=" + op.outWidth + "x" + op.outHeight + ", sample=" + op.inSampleSize);
                inputBmp = BitmapFactory.decodeFile(file, op);
                if (inputBmp == null) {
                    Logger.error(TAG, "bitmap decode failed");
                } else {
                    Logger.info(TAG, "bitmap decoded size=" + inputBmp.getWidth() + "x" + inputBmp.getHeight());
                    bitmap = Bitmap.createScaledBitmap(inputBmp, desWidth, desHeight, true);
                    // createScaledBitmap can return its input when the size already matches, so
                    // the source is recycled only when a new bitmap was made.
                    if (inputBmp != bitmap && null != bitmap) {
                        inputBmp.recycle();
                        inputBmp = null;
                    } else {
                        bitmap = inputBmp;
                    }
                    // Centres the crop. In the 1440x1080 example the y offset is (1080 - 960) >> 1
                    // = 60 and the x offset is 0.
                    inputBmp = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - round_w) >> 1, (bitmap.getHeight() - round_h) >> 1, round_w, round_h);
                    if (inputBmp == null) {
                        return bitmap;
                    }
                    if (bitmap != inputBmp) {
                        bitmap.recycle();
                        bitmap = inputBmp;
                    }
                    Logger.info(TAG, "bitmap croped size=" + bitmap.getWidth() + "x" + bitmap.getHeight());
                }
            } catch (OutOfMemoryError e) {
                Logger.error(TAG, "decode bitmap failed: " + e.getMessage());
            }
        } else {
            Logger.error(TAG, "extractThumbNail height:" + round_h + " width:"
                    + round_w);
        }
        return bitmap;
    }

    /**
     * Keeps the short side at 960 and stretches the long side by the aspect ratio, capped at 1920.
     * extractThumbnail then fills that box and crops it.
     */
    public static Bitmap decodeBitmap(String file, Bitmap.Config preferedConfig) {
        int reqWidth = TARGET_WIDTH;
        int reqHeight = TARGET_HEIGHT;

        int MAX_WIDTH = 1920;
        int MAX_HEIGHT = 1920;

        Bitmap inputBmp = null;
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        inputBmp = BitmapFactory.decodeFile(file, op);
        if (inputBmp != null) {
            inputBmp.recycle();
            inputBmp = null;
        }

        if (op.outWidth > op.outHeight) {
            // Example: 3000x2000 gives a width of 960 * 1.5 = 1440 and a height of 960.
            reqWidth = (int) (reqWidth * 1.0 * op.outWidth / op.outHeight);
            if (reqWidth > MAX_WIDTH) {
                reqWidth = MAX_WIDTH;
            }
        } else {
            // Example: 1000x3000 gives a height of 2880, which is capped to 1920 with a width of
            // 960.
            reqHeight = (int) (reqHeight * 1.0 * op.outHeight / op.outWidth);
            if (reqHeight > MAX_HEIGHT) {
                reqWidth = TARGET_WIDTH;
                reqHeight = MAX_HEIGHT;
            }
        }

        return extractThumbnail(file, reqHeight, reqWidth, preferedConfig);
    }

    public static Bitmap decodeBitmap(String file) {
        return decodeBitmap(file, null);
    }

    /**
     * 拷贝 uri 指向的图片至固定的 Uri
     */
    public Uri copyUriToTempFile(Uri imageUri) {
        // Returns null for a null URI or one that cannot be opened. Otherwise it returns a file
        // URI for the temp copy, or the input URI if writing fails.
        if (imageUri != null) {
            Bitmap bitmap = null;
            // on failure the original uri is returned
            Uri destinationUri = imageUri;
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                // File URIs are opened directly from their path, and all other schemes go through
                // the ContentResolver.
                if (imageUri.getScheme().equals("file")) {
                    String path = imageUri.getPath();
                    parcelFileDescriptor = ParcelFileDescriptor.open(new File(path),
                            ParcelFileDescriptor.MODE_READ_ONLY);
                } else {
                    ContentResolver contentResolver = mContext.getContentResolver();
                    parcelFileDescriptor = contentResolver.openFileDescriptor(imageUri, "r");
                }
            } catch (Exception e) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            options.inJustDecodeBounds = true;
            // The bounds pass and the pixel pass read the same file descriptor.
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            options.inSampleSize = calculateSampleSize(options, MAX_DECODE_SIZE, MAX_DECODE_PIXELS);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            File file = new File(TEMP_IMAGE_PATH);
            FileOutputStream outputStream = null;
            try {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                outputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 100 does not change the output. A
                // null bitmap from a failed decode throws here, is caught, and leaves the original
                // URI as the result.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                destinationUri = Uri.fromFile(file);
            } catch (Exception e) {
                Logger.error(TAG, e.toString());
                e.printStackTrace();
            } finally {
                // The descriptor is closed here on every path that got past opening it, including
                // a failed write.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (parcelFileDescriptor != null) {
                        parcelFileDescriptor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return destinationUri;
        }
        return null;
    }
}
