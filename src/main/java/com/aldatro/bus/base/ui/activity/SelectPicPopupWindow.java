/*
 * A bottom-anchored, full-width picker that lets the user take a photo or choose one from the
 * gallery, then hands it to a crop screen and reports back to its caller with result code 1.
 * Button clicks go through ImageCropHelper, and onActivityResult routes request codes 1 and 2 to
 * handleImageResult, which copies the image to a temp file and opens PhotoCropActivity. Data
 * arriving under request code 3 is forwarded as this activity's own result. The static
 * answerFileInput turns such a result into the value a WebView file-input callback expects. A
 * second route, through resolveImageUri, PickImageTask, startCrop into ShapeCropActivity and
 * handleCropResult, resolves camera or gallery output and asks for a square crop when cropType is
 * 0.
 */
package com.aldatro.bus.base.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;

import com.evvenix.AppConstants;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.LoadingDialog;
import com.evvenix.utils.Logger;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.base.R;
import com.aldatro.bus.base.support.component.imagecrop.ImageCropHelper;
import com.aldatro.bus.base.support.component.imagecrop.PhotoCropActivity;
import com.aldatro.bus.base.support.lib.shapecrop.ShapeCropActivity;

import java.io.File;
import java.io.IOException;

public class SelectPicPopupWindow extends BaseActivity implements View.OnClickListener {

    public static final  int TYPE_CAMERA    = 1;
    public static final  int REQUEST_CAMERA = 0x0c9;
    public static final  int REQUEST_GALLERY = 0x0ca;
    /**
     * Request code that handlePickResult and PickImageTask give startCrop when opening
     * ShapeCropActivity.
     */
    public static final  int REQUEST_SHAPE_CROP = 0x66;
    /**
     * Extra key that handleCropResult reads the cropped image URI from.
     */
    public static final String EXTRA_CROP_IMAGE_URI = "crop_image_uri";
    /**
     * Extra key under which startCrop hands the source image URI to the crop screen.
     */
    public static final String EXTRA_IMAGE_URI = "image_uri";
    public static final String TAG = SelectPicPopupWindow.class.getSimpleName();

    /**
     * Answers a web page's file input with this picker's result: the cropped picture, renamed to
     * .jpg, or nothing when the picker was left. Only one of the two callbacks is set.
     */
    public static void answerFileInput(Intent data, ValueCallback<Uri> single, ValueCallback<Uri[]> multiple) {
        Uri[] results = null;
        if (data != null) {
            String path = data.getStringExtra(PhotoCropActivity.EXTRA_IMAGE_URL);
            try {
                // A null path makes the File constructor throw NullPointerException, which the
                // catch absorbs, so the callback then receives null.
                File file = new File(path);
                path += ".jpg";
                file.renameTo(new File(path));
                results = new Uri[]{Uri.parse("file://" + path)};
            } catch (Exception e) {
            }
        }
        // single takes priority and gets the one URI or null; multiple gets the one-element array
        // or null.
        if (single != null) {
            single.onReceiveValue(results == null ? null : results[0]);
        } else if (multiple != null) {
            multiple.onReceiveValue(results);
        }
    }

    /**
     * 0 is the default when the cropType extra is absent, and it makes startCrop request a 117:117
     * (square) crop with scaling; any other value sends no aspect extras.
     */
    private int cropType = 0;
    private Button takePhotoBtn, pickPhotoBtn, cancelBtn;
    private PickImageTask pickTask;
    /**
     * Created lazily by onClick or handleImageResult, whichever runs first, and reused after that.
     */
    private ImageCropHelper imageCropHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_pic_popup);
        this.setTitle("");
        cropType = getIntent().getIntExtra("cropType", 0);
        takePhotoBtn = (Button) findViewById(R.id.btn_take_photo);
        pickPhotoBtn = (Button) findViewById(R.id.btn_pick_photo);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);
        pickPhotoBtn.setOnClickListener(this);
        takePhotoBtn.setOnClickListener(this);

        // Runs on every creation, so MyFolder/Images under external storage is emptied before each
        // new pick.
        clearImageCache();

        // 设置SelectPicPopupWindow弹出窗体的宽

        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();  
        // Anchors the window bottom-left and stretches it to the full screen width, so the buttons
        // sit as a sheet along the bottom edge.
        win.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        lp.width = DensityUtils.getScreenWidth(this);
        win.setAttributes(lp);
    }

    /**
     * Any touch that no child view consumes, such as a tap outside the buttons, closes the picker
     * without setting a result; returning true marks the event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Take-photo passes 1 and pick-photo passes 2 to the helper; onActivityResult sends
        // request codes 1 and 2 to handleImageResult, where 1 reads the helper's temp image file
        // and 2 reads the returned content URI.
        if (id == R.id.btn_take_photo) {
            if (imageCropHelper == null) {
                imageCropHelper = new ImageCropHelper(this);
            }
            imageCropHelper.startImageIntent(1);
        } else if (id == R.id.btn_pick_photo) {
            if (imageCropHelper == null) {
                imageCropHelper = new ImageCropHelper(this);
            }
            imageCropHelper.startImageIntent(2);
        } else if (id == R.id.btn_cancel) {
            finish();
        }
    }

    /**
     * Resolves a camera result in three steps: the full-size file at photoTempPath is inserted
     * into MediaStore; failing that, the intent's data URI is used; failing that, a "data" bitmap
     * extra is inserted. Errors as well as exceptions are caught, so a failed insert falls through
     * to the next step.
     */
    private Uri resolveImageUri(Intent data) {
        Uri resultUri = null;
        // 拍照
        Log.i(TAG, "dispatchTakePhoto");
        File temp = new File(AppConstants.photoTempPath);
        if (temp.exists()) {
            try {
                resultUri = Uri.parse(MediaStore.Images.Media.insertImage(
                        getContentResolver(), temp.getAbsolutePath(), null, null));
                Log.i(TAG, "dispatchTakePhoto EXTRA_OUTPUT");
            } catch (Exception e) {
                Log.e("TAG", "SelectPicPopupWindow:dispatchTakePhoto()", e);
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        if (resultUri == null && data != null) {
            resultUri = data.getData();
            if (resultUri == null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    if (photo != null) {
                        try {
                            resultUri = Uri.parse(MediaStore.Images.Media.insertImage(
                                    getContentResolver(), photo, null, null));
                            Log.i(TAG, "dispatchTakePhoto data");
                        } catch (Exception e) {
                            Log.e("TAG", "SelectPicPopupWindow:dispatchTakePhoto()", e);
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // The last resort is a file URI for photoTempPath even when that file does not exist, so
        // this method never returns null.
        if (resultUri == null) {
            resultUri = Uri.fromFile(temp);
        }
        return resultUri;
    }

    private void startPickImage(int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            ActivityLauncher.startActivityForResult(getCurrentActivity(), intent, requestCode);
        } catch (Exception e) {
            try {
                // 退回到 GET_CONTENT 选图
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                ActivityLauncher.startActivityForResult(getCurrentActivity(), intent, requestCode);
            } catch (Exception e1) {

            }
        }

    }

    private void startCamera(
            int requestCode
    ) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setAction("android.media.action.IMAGE_CAPTURE");
            // With external storage mounted, a stale photo at photoTempPath is deleted (or its
            // parent directories are created), and EXTRA_OUTPUT points the camera at that file,
            // which resolveImageUri reads first; otherwise the camera is launched without an
            // output file.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {// 如果外部储存可用
                File file = new File(AppConstants.photoTempPath);
                if (file.exists()) {
                    file.delete();
                } else {
                    file.getParentFile().mkdirs();
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));// 将拍得的照片保存到指定文件
            }
            ActivityLauncher.startActivityForResult(getCurrentActivity(), intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearImageCache() {
        // Only direct children are deleted, since File.delete fails on non-empty subdirectories; a
        // null listFiles result (unreadable directory) returns early.
        File dir = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File myFile : files) {
                myFile.delete();
            }
        }
    }

    /**
     * A null intent is ignored, an intent without a data URI shows the load-error toast, and
     * otherwise the picked URI goes to the crop screen.
     */
    private void handlePickResult(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                Log.i("uri", uri.getPath());
                startCrop(uri, null, REQUEST_SHAPE_CROP);
            } else {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.load_local_photo_error));
            }
        }
    }

    /**
     * Decoding the cropped image serves only as a readability check. If it succeeds, the crop
     * intent's extras and data are copied into a result with code 1 and the picker finishes; if
     * not, a toast is shown and the picker stays open.
     */
    private void handleCropResult(Intent intent) {
        if (intent != null) {
            Uri uri = (Uri) intent.getParcelableExtra(EXTRA_CROP_IMAGE_URI);
            Log.d("lzc", "readCropImage_uri========>"+uri.toString());

            if (decodeBitmap(uri) != null) {
                Intent out = new Intent();
                out.setType("image/*");
                if (intent.getExtras() != null) {
                    out.putExtras(intent.getExtras());
                }

                if (intent.getData() != null) {
                    out.setData(intent.getData());
                }

                setResult(1, out);
                finish();
            } else {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.load_local_photo_error));
            }
        }
    }

    private Bitmap decodeBitmap(Uri selectedImage) {

        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 4 decodes at a quarter of each dimension, so 4000×3000 becomes
            // 1000×750, which keeps the check cheap; any exception, including an unopenable URI,
            // yields null.
            opts.inSampleSize = 4;
            bitmap = BitmapFactory
                    .decodeFileDescriptor(getContentResolver().openAssetFileDescriptor(selectedImage, "r")
                            .getFileDescriptor(), null, opts);
        } catch (Exception e) {
            Log.e("[Android]", e.getMessage());
            Log.e("[Android]", "目录为：" + selectedImage);
            e.printStackTrace();
        }

        return bitmap;

    }

    /**
     * Sends uri to ShapeCropActivity as EXTRA_IMAGE_URI and waits for its answer under
     * requestCode; aspect extras are added only when cropType is 0.
     */
    private void startCrop(Uri uri, String filePath, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IMAGE_URI, uri);
        if (cropType == 0) {
            intent.putExtra("aspectX", 117);
            intent.putExtra("aspectY", 117);
            intent.putExtra("scale", true);
        }
        intent.setClass(this, ShapeCropActivity.class);
        ActivityLauncher.startActivityForResult(getCurrentActivity(), intent, requestCode);
    }

    private Uri prepareImageUri(Uri uri, String filePath) {
        // Without an explicit filePath, the path is first derived from the URI, and then the
        // duplicate URI is built.
        if (filePath == null) {
            return prepareUri(uri);
        } else {
            return makeDuplicateUri(uri, filePath);
        }

    }

    private Uri prepareUri(Uri uri) {
        String path = getPathFromUri(uri);

        return makeDuplicateUri(uri, path);
    }

    private Uri makeDuplicateUri(Uri uri, String filePath) {
        // Every dot is replaced: /sdcard/a.jpg becomes /sdcard/a_duplicate.jpg, while
        // /sd.card/a.jpg becomes /sd_duplicate.card/a_duplicate.jpg.
        String duplicatePath = filePath.replace(".", "_duplicate.");

        // EXIF is rewritten on the source file; nothing is written at the duplicate path here, so
        // the returned URI names a file this method does not create.
        fixExifOrientation(filePath);

        return Uri.fromFile(new File(duplicatePath));
    }

    // 对旋转过的图片，将其方向信息原样写回
    private void fixExifOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only 90, 180 and 270 degree rotations trigger saveAttributes, which rewrites the
            // file at path; normal, flipped or missing orientations leave the file untouched, and
            // an IOException is only logged.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_ROTATE_270:
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                    exif.saveAttributes();
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getPathFromUri(Uri uri) {
        String path = null;
        if (uri != null) {
            String text = uri.toString();
            // 直接以file开头，则直接取部分字符串
            if (text.startsWith("file")) {
                path = text.substring(7, text.length());
            } else {
                // 以标准content://开头,则从媒体库数据库查询
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                // Other URIs are queried through the content resolver with no projection, and
                // column index 1 of the first row is taken as the path; a null uri yields null.
                cursor.moveToFirst();
                path = cursor.getString(1);
            }
        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not consulted here: codes 1 and 2 go to handleImageResult, code 3 forwards
        // its intent unchanged as this activity's result with code 1, and any other code is
        // ignored.
        switch (requestCode) {
            case 1:
            case 2:
                handleImageResult(requestCode, resultCode, data);
                break;
            case 3:
                setResult(1, data);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Resolves a camera result off the main thread with resolveImageUri. It shows a cancelable
     * loading dialog before the work and opens the crop screen after it, and the dialog is
     * dismissed only when a URI comes back.
     */
    private class PickImageTask extends AsyncTask<Intent, Integer, Uri> {
        private LoadingDialog loadingDialog;

        @Override
        protected Uri doInBackground(Intent... params) {
            return resolveIntentUri(params);
        }

        @Override
        protected void onPostExecute(Uri result) {
            onImageResolved(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is made once per task instance; each run needs a new task, because an
            // AsyncTask executes only once.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(SelectPicPopupWindow.this);
            }
            loadingDialog.setCancelable(true);

            loadingDialog.show();
        }

        protected Uri resolveIntentUri(Intent... params) {
            return resolveImageUri(params[0]);
        }

        protected void onImageResolved(Uri result) {
            if (result != null) {
                startCrop(result, null, REQUEST_SHAPE_CROP);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

        }

    }

    /**
     * Each case copies the image through the helper to a temp file and opens PhotoCropActivity on
     * the copy's path; resultCode is only logged.
     */
    public void handleImageResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onCustomerImageResult" + requestCode + " " + resultCode + " data:" + data);
        if (imageCropHelper == null) {
            imageCropHelper = new ImageCropHelper(this);
        }
        if (imageCropHelper != null) {
            switch (requestCode) {
                case 1:
                    // In the camera case, the helper's temp image file wins when it exists;
                    // otherwise the returned intent's URI is used. With neither, null goes to
                    // copyUriToTempFile, and the crop starts only if that yields a URI.
                    File tempFile = new File(ImageCropHelper.TEMP_IMAGE_PATH);
                    Uri data1 = null;
                    if (!tempFile.exists()) {
                        if (data != null) {
                            data1 = data.getData();
                        }

                    } else {
                        data1 = Uri.fromFile(tempFile);
                    }
                    Uri copyUri = imageCropHelper.copyUriToTempFile(data1);
                    if (copyUri != null) {
                        Logger.debug(TAG, "showCrop1" + requestCode + " " + resultCode + " data:" + data);
                        PhotoCropActivity.start(this, copyUri.getPath(), 0, 0, 2, 0);
                    }
                    break;
                case 2:
                    // In the gallery case, a null intent does nothing, while a failed copy shows
                    // an error toast and skips the crop.
                    if (data != null) {
                        Uri uri = data.getData();
                        Uri photoUri = imageCropHelper.copyUriToTempFile(uri);
                        if (photoUri == null) {
                            ToastUtils.showShortToast(this, "获取图片出错");
                            break;
                        }
                        Logger.debug(TAG, "showCrop2" + requestCode + " " + resultCode + " data:" + data);
                        PhotoCropActivity.start(this, photoUri.getPath(), 0, 0, 2, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
