/*
 * Shows a small long-press menu for a WebView hit. Only image hits get a layout, and its save item
 * closes the popup and starts a background save. The save reads the image source from the hit
 * result and either downloads an http(s) URL or decodes a PNG data URI. It writes the result into
 * a folder under the public Pictures directory, triggers a media scan on success and reports the
 * outcome with a toast on the UI thread.
 */
package com.evvenix.report.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.evvenix.AppConstants;
import com.evvenix.base.BitmapCodec;
import com.aldatro.R;
import com.evvenix.utils.AssetCopier;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;

import java.io.File;

public class WebImageMenuPopup extends PopupWindow {

    /**
     * These codes match the WebView.HitTestResult type values; initMenu acts only on
     * HIT_TYPE_IMAGE, and this class reads none of the other constants.
     */
    public static final int HIT_TYPE_UNKNOWN = 0;
    public static final int HIT_TYPE_ANCHOR = 1;
    public static final int HIT_TYPE_GEO = 3;
    public static final int HIT_TYPE_EMAIL = 4;
    public static final int HIT_TYPE_IMAGE = 5;
    public static final int HIT_TYPE_IMAGE_ANCHOR = 6;

    private Context context;
    private WebView.HitTestResult hitResult;
    private View menuView;
    private LayoutInflater inflater;

    public WebImageMenuPopup(Context ctx, WebView.HitTestResult result) {
        super(ctx);
        context = ctx;
        hitResult = result;
        // initMenu must run before setContentView, since menuView is assigned only there and only
        // for image hits.
        initMenu();
        // Fixed width of 120dp converted to pixels for the device density; the height follows the
        // menu content.
        setWidth(DensityUtils.dip2px(ctx, 120.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(menuView);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void initMenu() {
        inflater = LayoutInflater.from(context);
        switch (hitResult.getType()) {
            case HIT_TYPE_IMAGE:
                menuView = inflater.inflate(R.layout.web_image_long_click, null);
                menuView.findViewById(R.id.save_image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu closes first so it does not stay on screen while the save runs
                        // on a worker thread.
                        dismiss();
                        saveImage();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Saves the image under Pictures/<AppConstants.baseUrl>/<millis>.jpg and, once it is written,
     * asks the media scanner to index it.
     */
    private void saveImage() {
        // doInBackground runs off the UI thread and returns whether a file was written;
        // onPostExecute gets that value on the UI thread to pick the toast.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                super.onPostExecute(saved);
                if (saved) {
                    ToastUtils.showShortToast(context, "已保存至手机相册");
                } else {
                    ToastUtils.showShortToast(context, context.getString(R.string.download_failed));
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean saved = false;
                try {
                    // For an image hit the extra carries the image source, either a URL or a data
                    // URI; an empty value skips all work and reports failure.
                    String path = hitResult.getExtra();
                    if (!TextUtils.isEmpty(path)) {
                        StringBuilder fullPath = new StringBuilder();
                        // Builds the target folder, e.g. <Pictures>/<baseUrl>/, and a name from
                        // the current time, e.g. 1234567890123.jpg; the written file is folder
                        // plus name.
                        fullPath.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                .append(File.separator).append(AppConstants.baseUrl).append(File.separator);
                        String name = System.currentTimeMillis() + ".jpg";
                        // Only http(s) URLs and PNG base64 data URIs are handled; any other scheme
                        // writes nothing and is reported as failed.
                        if (path.startsWith("http://") || path.startsWith("https://")) {
                            saved = NetworkUtils.downloadFile(path, new File(fullPath.toString() + name));
                        } else if (path.startsWith("data:image/png;base64")) {
                            // A bitmap that fails to decode leaves saved false, so nothing is
                            // written or scanned.
                            Bitmap bitmap = BitmapCodec.base64ToBitmap(path);
                            if (bitmap != null) {
                                saved = AssetCopier.saveBitmap(bitmap, fullPath.toString(), name);
                            }
                        }
                        // Only a file that was written is announced to the media scanner, so it
                        // shows up in gallery apps.
                        if (saved) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(new File(fullPath.toString() + name)));
                            context.sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                    // onPostExecute shows the failure on the UI thread.
                    saved = false;
                }
                return saved;
            }
        }.execute();
    }
}
