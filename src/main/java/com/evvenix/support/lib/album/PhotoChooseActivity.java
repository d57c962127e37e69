/*
 * Lets the user pick up to maxPick images from the whole album or from one folder, or take a
 * photo, and returns the chosen paths to the caller under "image_path_array". The activity owns
 * selectedPaths and hands that same list to ImageGridAdapter, which edits it and posts messages
 * back to handler. The handler then updates the count text, shows the limit toast or starts
 * openCamera. A camera or crop result adds one more path and ends the activity at once through
 * finishWithResult. A result code of 19999 that carries data reloads the grid for the returned
 * folder.
 */
package com.evvenix.support.lib.album;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.ClickTracker;
import com.evvenix.base.AppManager;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoChooseActivity extends BaseActivity {
    public static final int REQUEST_TAKE_PHOTO = 201;
    public static final int REQUEST_PREVIEW = 19999;
    public static final String EXTRA_MAX_PIC = "max_pic";
    public static final int MAX_PICK_LIMIT = 9;
    public static final int MAX_PICK_DEFAULT = 3;
    public static final String TAG = PhotoChooseActivity.class.getSimpleName();
    /**
     * Entries equal to this value may sit in selectedPaths, and the counts shown in the counter
     * and checked before the camera subtract them.
     */
    public static String CAMERA_MARK = "$"; //占位标识
    private int maxPick = MAX_PICK_DEFAULT;
    private TextView countText;//图片选取数量文本框
    private GridView gridView;
    private ImageGridAdapter adapter;
    private AlbumManager albumManager;
    private List<ImageItem> images;
    private List<AlbumFolder> albumFolders;
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    private TextView finishButton;
    /**
     * -1 means no folder was chosen, so the grid shows all images and may offer the camera cell.
     */
    private int folderPosition = -1;
    public static final String TYPE_SEND = "send";
    /**
     * Set from the "from" extra. When true it hides the camera cell, lets back close the activity
     * without setting a result, and makes the finish button require at least maxPick entries.
     */
    private boolean fromExternal;//是否是从别的地方调起相册选图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_photo_choose);
        albumManager = AlbumManager.getInstance();
        // The manager is initialized before loadImages reads folders from it, and loadImages must
        // run before initViews because the adapter is built from images.
        albumManager.init(getApplicationContext());
        setActionBar();
        mActionBar.setTitle(getString(R.string.album));
        if (getIntent() != null) {
            // The starting selection comes from the "urls" extra and is copied into selectedPaths,
            // not kept as the caller's list.
            maxPick = getIntent().getIntExtra(EXTRA_MAX_PIC, MAX_PICK_DEFAULT);
            folderPosition = getIntent().getIntExtra("pos", -1);
            fromExternal = getIntent().getBooleanExtra("from", false);
            ArrayList<String> currentImages = getIntent().getStringArrayListExtra("urls");
            if (currentImages != null) {
                selectedPaths.addAll(currentImages);
            }
        }
        loadImages();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_menu_cancel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The home button opens route 11 for a result instead of navigating up.
            AppManager.getInstance().getUserCache().openPageForResult(PhotoChooseActivity.this, 11, null, 1001);
            return true;
        } else if (id == R.id.menu_cancel) {
            ClickTracker.trackEventWithValues(this, "c_zybtj_post_send_pic_cancel", new String[0]);
            // Cancelling returns no paths, even if some were selected.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Back from an external caller gets default handling with no result set. Otherwise
                // back returns RESULT_OK with the current list, even when it is empty.
                if (fromExternal) {
                    return super.onKeyDown(keyCode, event);
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("image_path_array", selectedPaths);
                setResult(RESULT_OK, data);
                finish();
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadImages() {
        // With a folder chosen, images is that folder's own imageList; otherwise getImages(true)
        // supplies the full set.
        albumFolders = albumManager.getFolders(false);
        if (folderPosition!=-1) {
            images = albumFolders.get(folderPosition).imageList;
        } else {
            images = albumManager.getImages(true);
        }
    }

    /**
     * 清理临时文件
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void deleteTempImages() {
        // Deletes only the direct entries of MyFolder/Images under external storage and ignores
        // each delete result; a missing or empty directory is left as is.
        File directory = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 初始化视图 gridview
     * 设置adapter
     */
    private void initViews() {
        gridView = (GridView) findViewById(R.id.gridview);
        // An empty album still gets an adapter, after the toast.
        if (images.size() == 0) {
            ToastUtils.showShortToast(getCurrentActivity(), "暂无媒体文件");
        }
        // The camera cell is offered only for the full album opened from inside the app.
        if (folderPosition==-1 && !fromExternal) {
            adapter = new ImageGridAdapter(PhotoChooseActivity.this, images, handler, selectedPaths, maxPick, true);
        }else {
            adapter = new ImageGridAdapter(PhotoChooseActivity.this, images, handler, selectedPaths, maxPick, false);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        countText = (TextView) findViewById(R.id.photo_count);
        // The counter excludes "$" entries; with ["$", "a"] and maxPick 3 it reads "1/3".
        int curCount = selectedPaths.size();
        for (String s : selectedPaths) {
            curCount = s.equals(CAMERA_MARK) ? --curCount : curCount;
        }
        countText.setText(curCount + "/" + maxPick);
        finishButton = (TextView) findViewById(R.id.photo_finish);
        if (getIntent() != null && TYPE_SEND.equals(getIntent().getStringExtra("type"))) {
            finishButton.setText(getResources().getString(R.string.send_text));
        }

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.trackEventWithValues(PhotoChooseActivity.this, "c_zybtj_post_send_pic_finish", new String[0]);
                // An external caller needs at least maxPick entries, counted by raw list size with
                // "$" entries included. With maxPick 3 and two entries the toast shows and the
                // activity stays open.
                if (fromExternal && maxPick > selectedPaths.size()) {
                    ToastUtils.showShortToast(PhotoChooseActivity.this, "至少需要选择" + maxPick + "张才能上传");
                } else
                    finishWithResult();
            }
        });
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //判断存储卡是否可以用，可用进行存储
            int i = 0;
            // Storage must be mounted for the camera output file; otherwise only a toast shows.
            // Any exception is printed and swallowed.
            if (Environment.getExternalStorageState().equals("mounted")) {
                File dir = new File(AppConstants.photoDirectory);
                if (!dir.exists())
                    dir.mkdirs();
                // The new file name is the current file count plus one. Example: 2 existing files
                // gives photoDirectory + "3.tmp".
                File[] files = dir.listFiles();
                if (files != null) {
                    i = files.length;
                }
                ++i;
                File file = new File(AppConstants.photoDirectory + i + ".tmp");
                Uri uri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                ActivityLauncher.startActivityForResult(getCurrentActivity(), intent, PhotoChooseActivity.REQUEST_TAKE_PHOTO);
            } else {
                ToastUtils.showShortToast(this, "无法保存照片，请检查SD卡是否挂载");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCropResult(Intent data) {
        if (data != null) {
            Uri uri = data.getParcelableExtra("crop_image_uri");
            // For request 102 the "crop_image_uri" string is added unless it is null or empty, and
            // the activity finishes whenever data is present.
            if (uri != null && !"".equals(uri.toString())) {
                selectedPaths.add(uri.toString());
            }

            finishWithResult();
        }
    }

    /**
     * Decodes at a quarter of the width and height through inSampleSize 4. Any exception,
     * including one from a null descriptor, gives null.
     */
    private Bitmap decodeThumbnail(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
            return BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled for the camera request (201) and the crop request (102).
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                handleCameraResult();
            } else if (requestCode == 102) {
                handleCropResult(data);
            }
        } else if (resultCode == 19999) {
            if (data != null) {
                folderPosition = data.getIntExtra("pos", -1);
                loadImages();
                initViews();
            }else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void handleCameraResult() {
        Log.i(TAG, "dispatchTakePhoto");
        File dir = new File(AppConstants.photoDirectory);
        File[] files = dir.listFiles();
        // Rebuilds the name openCamera chose. If two files existed, openCamera wrote 3.tmp, and
        // after a capture the directory holds three files, so i is 3 again. If that file is absent
        // nothing is added and the activity stays open.
        int i = files != null ? files.length : 0;
        File file = new File(AppConstants.photoDirectory + i + ".tmp");
        Log.i(TAG, "ff:" + file.exists());
        Uri uri = null;
        if (file.exists()) {
            try {
                uri = Uri.fromFile(file);
                Log.i(TAG, "dispatchTakePhoto EXTRA_OUTPUT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "uri:" + uri);
        if (uri != null) {
            selectedPaths.add(uri.getPath());
            finishWithResult();
        }
    }

    /**
     * Handles the adapter's messages: 0 shows the limit toast, 1 refreshes the counter and 2
     * starts the camera if the limit allows.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 超出可选数量
                    ToastUtils.showShortToast(getApplicationContext(), "最多只能选择" + maxPick + "张图片");
                    break;
                case 1: { // 更新已选数量
                    int count = msg.arg1;
                    for (String s : selectedPaths) {
                        count = s.equals(CAMERA_MARK) ? --count : count;
                    }
                    // With more than one entry, "$" entries are subtracted from arg1; with one or
                    // none arg1 is shown as is. For example, arg1 2 with ["$", "a"] and maxPick 3
                    // shows "1/3".
                    if (selectedPaths.size()>1) {
                        countText.setText(count + "/" + maxPick);
                    }else {
                        countText.setText(msg.arg1 + "/" + maxPick);
                    }
                    break;
                }
                case 2: { // 打开相机
                    ClickTracker.trackEventWithValues(PhotoChooseActivity.this, "c_zybtj_post_send_pic_foto", new String[0]);
                    // Counts selections without placeholders and blocks a capture once the count
                    // reaches maxPick.
                    int picked = selectedPaths.size();
                    for (String s : selectedPaths) {
                        picked = s.equals(CAMERA_MARK) ? --picked : picked;
                    }
                    if (picked>=maxPick) {
                        ToastUtils.showShortToast(getApplicationContext(), "最多只能选择" + maxPick + "张图片");
                    }else
                        openCamera();
                    break;
                }

            }
        }
    };

    private void finishWithResult() {
        // A non-empty list returns RESULT_OK with the paths and "isFinish" set to true; an empty
        // one returns RESULT_CANCELED. A list holding only "$" counts as non-empty here.
        if (!selectedPaths.isEmpty()) {
            Intent data = new Intent();
            data.putStringArrayListExtra("image_path_array", selectedPaths);
            data.putExtra("isFinish", true);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
