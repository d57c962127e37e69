/*
 * Compresses a list of chosen image paths on a worker thread while a non-cancelable loading dialog
 * shows, then reports on the UI thread which originals now have a usable file. compressedPaths
 * maps each original to its output and is kept between runs: outputs whose files still exist are
 * reused, and keys for paths no longer in the list are removed. "$" entries are placeholders that
 * compression and the upload cursor both skip. Upload results are appended by addResult, which
 * moves uploadIndex to the next non-"$" path.
 */
package com.aldatro.bus.sns.dynamic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.utils.CacheFileUtils;
import com.evvenix.utils.LoadingDialog;
import com.aldatro.bus.sns.bean.UploadResultBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 图片上传工具类
 * 负责图片的压缩处理和上传进度管理
 */
public class ImageUploadHelper {

    /**
     * 图片上传结果回调接口
     */
    public interface UploadCallback {
        /**
         * 图片准备就绪回调
         * @param compressedPaths 已完成压缩的原图路径列表
         * @param success 是否全部成功
         */
        void onImagesReady(List<String> compressedPaths, boolean success);
    }

    private Activity activity;
    private UploadCallback listener;
    /**
     * Created on first use and reused for later compressions.
     */
    private LoadingDialog progressDialog;
    /**
     * 原图路径列表，"$" 项会被跳过
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * 原图到压缩图的映射表
     */
    private LinkedHashMap<String, String> compressedPaths = new LinkedHashMap<>();
    /**
     * 上传结果列表
     */
    private List<UploadResultBean.DataBean> uploadResults = new ArrayList<>();
    /**
     * 压缩状态标志
     */
    private boolean isProcessing = false;
    /**
     * 当前上传进度索引
     */
    private int uploadIndex = 0;
    private String TAG = "ImageUploadHelper";

    /**
     * 构造函数
     *
     * @param activity
     *            当前 Activity
     * @param listener
     *            上传回调
     */
    public ImageUploadHelper(Activity activity, UploadCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * True only while compressAll runs on the worker thread.
     */
    public boolean isProcessing() {
        return isProcessing;
    }

    public int getUploadIndex() {
        return uploadIndex;
    }

    public int getResultCount() {
        return uploadResults.size();
    }

    /**
     * Returns null when index is at or past the number of results.
     */
    public UploadResultBean.DataBean getResult(int index) {
        return uploadResults.size() > index ? uploadResults.get(index) : null;
    }

    /**
     * Keys come back in the map's insertion order, so originals kept from an earlier run keep
     * their earlier place.
     */
    public List<String> getCompressedKeys() {
        List<String> keys = new ArrayList<>();
        for (String k : compressedPaths.keySet()) {
            keys.add(k);
        }
        return keys;
    }

    /**
     * A "$" entry, or one with no mapping, yields null. A small image maps to its own path because
     * compressImage returns it unchanged. A missing file also yields null.
     */
    public File getCompressedFile(int index) {
        String path = imagePaths.get(index);
        if (path == null || !path.endsWith("gif")) {
            path = compressedPaths.get(path);
        }
        // GIF 返回原图，其余返回压缩后的文件
        File file = path != null ? new File(path) : null;
        return file != null && file.exists() ? file : null;
    }

    /**
     * Null or empty input is ignored, with no compression and no callback; otherwise the given
     * list object itself is stored, and reset later clears that same object.
     */
    public void setImagePaths(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        imagePaths = paths;
        startCompression();
    }

    /**
     * Searches from the index after the current one. With paths [a, $, b], uploadIndex 0 moves to
     * 2, and the next add gives -1 when nothing is left.
     */
    public void addResult(UploadResultBean.DataBean result) {
        if (result != null) {
            uploadResults.add(result);
            uploadIndex = findNextValidIndex(++uploadIndex);
        }
    }

    public List<UploadResultBean.DataBean> getResults() {
        return uploadResults;
    }

    /**
     * Leaves the compressed files and the path list in place.
     */
    public void clearResults() {
        uploadResults.clear();
        uploadIndex = 0;
    }

    public void reset() {
        uploadIndex = 0;
        uploadResults.clear();
        compressedPaths.clear();
        imagePaths.clear();
    }

    /**
     * Searches from 0 rather than from uploadIndex; when no valid path exists it returns -1 and
     * leaves uploadIndex unchanged.
     */
    public int advanceIndex() {
        int nextIndex = findNextValidIndex(0);
        if (nextIndex >= 0) {
            uploadIndex = nextIndex;
        }
        return nextIndex;
    }

    private int findNextValidIndex(int start) {
        if (imagePaths != null) {
            int size = imagePaths.size();
            for (int i = start; i < size; i++) {
                String path = imagePaths.get(i);
                if (path != null && !path.equals("$")) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * -1 for an empty list.
     */
    public int getLastIndex() {
        if (imagePaths != null) {
            return imagePaths.size() - 1;
        }
        return 0;
    }

    /**
     * The dialog is shown on the calling thread before the worker starts; the callback runs on the
     * UI thread after the dialog is dismissed.
     */
    private void startCompression() {
        Thread compressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                compressAll();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        if (listener != null) {
                            listener.onImagesReady(getCompressedKeys(), isAllCompressed());
                        }
                    }
                });
            }
        });
        showProgress();
        compressThread.start();
    }

    /**
     * Removes one from the total when the list holds a "$": four paths including "$" with three
     * mapped originals counts as complete.
     */
    private boolean isAllCompressed() {
        int count = getCompressedKeys().size();
        int total = imagePaths.size();
        return count == (imagePaths.contains("$") ? total - 1 : total);
    }

    private void compressAll() {
        isProcessing = true;
        try {
            // Removes mappings for originals no longer in the list before compressing, so stale
            // keys do not count in isAllCompressed.
            Iterator<String> iter = compressedPaths.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (!imagePaths.contains(key)) {
                    iter.remove();
                }
            }
            // Compresses only paths with no mapping or whose output file is gone; a failure
            // returns an empty string and leaves no entry. An exception ends the loop, but
            // isProcessing is still reset.
            for (String path : imagePaths) {
                if (path.equals("$"))
                    continue;
                String existing = compressedPaths.get(path);
                if (existing == null || !new File(existing).exists()) {
                    String newPath = compressImage(path);
                    Log.i(TAG, "fileName:" + newPath);
                    if (!TextUtils.isEmpty(newPath)) {
                        compressedPaths.put(path, newPath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isProcessing = false;
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity);
        }
        progressDialog.showWithMessage("图片处理中...");
        progressDialog.setCancelable(false);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private String compressImage(String path) {
        int maxSize = 1200;
        String resultPath = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass reads just the dimensions; if decoding fails both are -1, the
        // check below passes, and the original path is returned.
        BitmapFactory.decodeFile(path, options);
        int h = options.outHeight;
        int w = options.outWidth;
        // When the shorter side is already 1200 or less, the original path is returned with no new
        // file.
        if ((h >= w && w <= maxSize) || (w >= h && h <= maxSize)) {
            return resultPath;
        }
        int newW;
        int newH;
        // Scales the shorter side to 1200; a 3000-wide, 4000-high image becomes 1200 by 1600.
        if (h >= w && w > maxSize) {
            newH = h * maxSize / w;
            newW = maxSize;
        } else if (w >= h && h > maxSize) {
            newW = w * maxSize / h;
            newH = maxSize;
        } else {
            newW = w;
            newH = h;
        }
        FileOutputStream fos = null;
        try {
            options.inJustDecodeBounds = false;
            // This full decode is at the original size; the EXIF rotation is applied first and the
            // scale after it in the same matrix.
            Bitmap bm = BitmapFactory.decodeFile(path, options);
            int degree = new ExifInterface(path).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            if (degree == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (degree == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (degree == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            matrix.postScale((float) newW / w, (float) newH / h);
            Bitmap resized = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
            // Written as a quality-100 JPEG to a cache file named by the current time in
            // milliseconds.
            File cacheFile = CacheFileUtils.createCacheFile(activity, System.currentTimeMillis() +  ".jpg");
            fos = new FileOutputStream(cacheFile);
            resized.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            resized.recycle();
            bm.recycle();
            resultPath = cacheFile.getAbsolutePath();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            resultPath = "";
        } catch (Exception e2) {
            e2.printStackTrace();
            resultPath = "";
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        return resultPath;
    }
}
