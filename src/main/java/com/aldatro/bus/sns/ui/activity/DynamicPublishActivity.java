/*
 * Screen for composing a post of text plus either several images or one video, with a topic tag
 * picked from a horizontal list. Sending is a chain driven by callbacks. submit checks the input
 * and the throttle, then uploads each image or the video's cover under service id 101, and
 * onSuccess starts the next upload. The last step posts the text and the collected attachment ids
 * under service id 100. For a video post, the video file goes to a background uploader only after
 * the post succeeds. Chain state lives in the ImageUploadHelper (compressed files, upload index,
 * results), the isSending flag and ThrottleGate channel 0; resetSending and the dialog's cancel
 * listener restore all three.
 */
package com.aldatro.bus.sns.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvenix.AppGlobals;
import com.evvenix.AppConstants;
import com.evvenix.base.AppManager;
import com.evvenix.base.ThemeHelper;
import com.evvenix.bean.BaseBean;
import com.evvenix.common.KeyboardUtils;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.custom.widget.WrapLinearLayoutManager;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.player.BusVideoPlayer;
import com.evvenix.player.config.VideoDisplayType;
import com.evvenix.share2.ShareMedia;
import com.evvenix.share2.Task;
import com.evvenix.share2.VideoUploadManager;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.LoadingDialog;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.TextUtil;
import com.evvenix.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.aldatro.bus.base.bean.TabInfoBean;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.PublishResultBean;
import com.aldatro.bus.sns.bean.TagListBean;
import com.aldatro.bus.sns.bean.UploadResultBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.dynamic.ImageUploadHelper;
import com.aldatro.bus.sns.dynamic.ThrottleGate;
import com.aldatro.bus.sns.dynamic.VisibleItemTracker;
import com.aldatro.bus.sns.ui.adapter.TagAdapter;
import com.aldatro.bus.sns.ui.dialog.DeleteDialog;
import com.aldatro.bus.sns.ui.listener.ImagePathsListener;
import com.aldatro.bus.sns.ui.listener.NoOpPlayerLogListener;
import com.aldatro.bus.sns.ui.view.DynamicBusVideoPlayer;
import com.aldatro.bus.sns.ui.view.DynamicImageChooseView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the network listener for DynamicDao, as the upload helper's callback and as the listener
 * for paths chosen in the image view, so every step of the send chain returns to this activity.
 */
public class DynamicPublishActivity extends BaseActivity implements View.OnClickListener, AdvertDataListener,
        ImageUploadHelper.UploadCallback, ImagePathsListener {
    private static final String TAG = DynamicPublishActivity.class.getSimpleName();

    /**
     * Holds the compressed images, the index of the next image to upload and the attachment
     * results collected so far; clearResults discards the results when a send is abandoned.
     */
    protected ImageUploadHelper presenter;
    private TextView cancelButton;
    private TextView sendButton;
    private CircleImageView avatarView;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private EditText editText;
    private DynamicImageChooseView imageChooseView;
    private RecyclerView tagRecyclerView;
    private RelativeLayout videoImageLayout;
    private DynamicBusVideoPlayer videoPlayer;
    private ShareMedia selectedVideo;
    private ImageView videoCoverView;
    private TagAdapter tagAdapter;
    private LoadingDialog loadingDialog;
    private DynamicDao dynamicDao;

    /**
     * Set while a send chain runs; submit refuses a second send while it is true, together with
     * the ThrottleGate check.
     */
    private boolean isSending = false;
    /**
     * True while the text is longer than 2000 characters; submit then does nothing, and the send
     * button shows the overflow instead of its label.
     */
    private boolean isOverLimit = false;
    /**
     * Tracks which text colour the send button has, so the colour is only re-applied when the text
     * switches between empty and non-empty.
     */
    private boolean isInputEmpty = true;

    /**
     * Runs when the user cancels the sending dialog: pending requests tagged with TAG are dropped
     * and the same state as resetSending is restored, so a new submit can start.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            dynamicDao.cancelRequest(TAG);
            presenter.clearResults();
            ThrottleGate.getInstance().unblockChannel(0);
            isSending = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_publish);
        initSystemBarTint();
        hiddenAcitonBar();
        // The helper and the DAO both report back to this activity, so they must exist before
        // initViews and before any input can trigger a send.
        presenter = new ImageUploadHelper(this, this);
        dynamicDao = new DynamicDao();
        dynamicDao.setListener(this);
        initViews();
        setupTextWatcher();
        editText.requestFocus();
        KeyboardUtils.showKeyboard(editText);
        // Paired with the unregister in onDestroy; video choices arrive as ShareMedia events
        // through onVideoSelected.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread because it changes views. The title is used as the video file
     * path, and the thumbnail bitmap or the description path as the cover.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelected(ShareMedia selected) {
        File tempFile = new File(selected.getTitle());
        // A missing file leaves the screen and any earlier selection unchanged.
        if (!tempFile.exists()) {
            ToastUtils.showShortToast(DynamicPublishActivity.this, "该视频不存在");
            return;
        }
        // A video replaces the image chooser; the delete icon set up in initViews switches back.
        imageChooseView.setVisibility(View.GONE);
        videoImageLayout.setVisibility(View.VISIBLE);
        // A fresh cover view is built for each selection and kept in videoCoverView so
        // onQuitFullscreen can put it back on the player.
        videoCoverView = new ImageView(DynamicPublishActivity.this);
        videoCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (selected.getThumbnail() != null) {
            videoCoverView.setImageBitmap(selected.getThumbnail());
        } else {
            Glide.with(DynamicPublishActivity.this)
                    .load(selected.getDescription())
                    .into(videoCoverView);
        }
        videoPlayer.setThumbImageView(videoCoverView);
        videoCoverView.setTag(R.id.tag_image_loaded, Boolean.valueOf(true));
        videoPlayer.setThumbPlay(true);
        videoPlayer.setShrinkImageRes(R.drawable.ksc_video_hp);
        videoPlayer.setEnlargeImageRes(R.drawable.ksc_video_sp);
        videoPlayer.setUp(selected.getTitle(), false, new String());
        videoPlayer.getBackButton().setVisibility(View.GONE);
        videoPlayer.setLockLand(false);
        videoPlayer.setShowFullAnimation(true);
        videoPlayer.setPlayTag("tag_play_video");
        videoPlayer.setNeedLockFull(true);
        videoPlayer.setLooping(false);
        videoPlayer.setHideKey(true);
        // Stored only after the player is set up; submit and onSuccess use a non-null
        // selectedVideo to choose the video path over the image path.
        selectedVideo = selected;
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (dynamicDao != null) dynamicDao.onDestroy(TAG);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Clears the photo selection kept by PhotoChooseActivity so the next visit to this screen
        // starts empty.
        PhotoChooseActivity.clearSelectedPhotos();
    }

    /**
     * Back first leaves full-screen video, then closes the keyboard, and only then asks whether to
     * discard the draft.
     */
    @Override
    public void onBackPressed() {
        if (videoPlayer != null && videoPlayer.isFullscreen()) {
            BusVideoPlayer.backFromFullScreen(this);
        } else if (KeyboardUtils.isKeyboardShowing(this)) {
            KeyboardUtils.hideKeyboard(this);
        } else {
            confirmExit();
        }
    }

    /**
     * Only results for request code 19999 that carry the "image_path_array" list are used; the
     * list goes to the helper, the same way onPathsSelected does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 19999) {
                ArrayList<String> paths = data.getStringArrayListExtra("image_path_array");
                if (paths != null) {
                    presenter.setImagePaths(paths);
                }
            }
        }
    }

    private void initViews() {
        videoImageLayout = (RelativeLayout) findViewById(R.id.video_image_layout);
        videoPlayer = (DynamicBusVideoPlayer)findViewById(R.id.video_image);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        sendButton = (TextView) findViewById(R.id.send_btn);
        avatarView = (CircleImageView) findViewById(R.id.user_avater);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        editText = (EditText) findViewById(R.id.edittext);
        imageChooseView = (DynamicImageChooseView) findViewById(R.id.image_container);
        imageChooseView.setAnchorView(findViewById(R.id.title_layout));
        tagRecyclerView = (RecyclerView) findViewById(R.id.tag_recyclerview);
        // Removing the video brings back the image chooser; clearing selectedVideo makes the next
        // send use the image or text-only path.
        findViewById(R.id.icon_delete).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoImageLayout.setVisibility(View.GONE);
                        imageChooseView.setVisibility(View.VISIBLE);
                        selectedVideo = null;
                    }
                });
        // Builds the tag list from the cached tags: only tags whose publish flag is "true" are
        // kept. A tag with alias "ugc" goes to the front and the rest keep their cached order. If
        // the cache holds no tags, the list is empty.
        TagListBean.DataBean tagDataBean = CacheManager.getInstance().getSnsCache().getTagBean();
        List<TabInfoBean> tabList = new ArrayList<>();
        if (tagDataBean != null && tagDataBean.getTrends_tags() != null) {
            for (TagListBean.DataBean.TagsBean bean : tagDataBean.getTrends_tags()) {
                if ("true".equalsIgnoreCase(bean.getPublish())) {
                    if ("ugc".equalsIgnoreCase(bean.getAlias())) {
                        TabInfoBean tabInfoBean = new TabInfoBean(
                                bean.getName(),
                                "3",
                                String.valueOf(bean.getId())
                        );
                        tabList.add(0, tabInfoBean);
                    } else {
                        TabInfoBean tabInfoBean = new TabInfoBean(
                                bean.getName(),
                                "3",
                                String.valueOf(bean.getId())
                        );
                        tabList.add(tabInfoBean);
                    }
                }
            }
        }
        tagAdapter = new TagAdapter(this, tabList);
        tagRecyclerView.setAdapter(tagAdapter);
        tagRecyclerView.setLayoutManager(new WrapLinearLayoutManager(this, WrapLinearLayoutManager.HORIZONTAL, false));
        // Adds 5dp on the left and right of each tag chip, converted to pixels for the device
        // density.
        tagRecyclerView.addItemDecoration(new ItemSpaceDecoration(DensityUtils.dip2px(this, 5.0F), 0, DensityUtils.dip2px(this, 5.0F), 0));
        tagRecyclerView.scrollToPosition(tagAdapter.getSelectedPosition());
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Preparing the video or tapping its thumbnail opens the player full screen through
        // startVideoPlayback, and leaving full screen undoes the changes made there.
        videoPlayer.setVideoCallback(new NoOpPlayerLogListener() {
            @Override
            public void onPrepared(String msg, Object... args) {
                VideoDisplayType.setShowType(0);
                // The 200 ms delay lets the prepared player settle before it is moved into the
                // full-screen window; nothing happens if it is already full screen.
                if (!videoPlayer.isFullscreen()) {
                    videoPlayer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startVideoPlayback(videoPlayer);
                        }
                    }, 200L);
                }
            }

            @Override
            public void onClickStartThumb(String msg, Object... arg) {
                startVideoPlayback(videoPlayer);
            }

            // No player callback reports the full-screen back click (the full-screen player's
            // back button leaves full screen itself), so this is never called.
            public void onClickBackFullscreen(String msg, Object... arg) {
                BusVideoPlayer.backFromFullScreen(DynamicPublishActivity.this);
            }

            // Releases playback, puts the cover back on the inline player and, after 500 ms, turns
            // scroll tracking and auto-rotation back on, reversing what startVideoPlayback turned
            // off.
            @Override
            public void onQuitFullscreen(String msg, Object... arg) {
                super.onQuitFullscreen(msg, arg);
                BusVideoPlayer.releaseAllVideos();
                videoPlayer.setThumbImageView(videoCoverView);
                switch (videoPlayer.getCurrentState()) {
                    case 2:
                    case 1:
                    case 3:
                        break;
                    default:
                        BusVideoPlayer.releaseAllVideos();
                        break;
                }
                videoPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VisibleItemTracker.scrollSuppressed = false;
                        videoPlayer.setRotateViewAuto(true);
                    }
                }, 500L);
            }
        });
        // Hides the soft keyboard when the content is dragged downwards
        scrollView.setOnTouchListener(
                new View.OnTouchListener() {
                    // Position of the tracked pointer at the previous event, so each move is
                    // measured against the last event and not against the first touch.
                    private float lastX;
                    private float lastY;
                    private int activePointerId = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (MotionEventCompat.getActionMasked(event)) {
                            case MotionEvent.ACTION_DOWN:
                            {
                                int pointerIndex = MotionEventCompat.getActionIndex(event);
                                float x = MotionEventCompat.getX(event, pointerIndex);
                                float y = MotionEventCompat.getY(event, pointerIndex);
                                lastX = x;
                                lastY = y;
                                // Tracks the first pointer of the gesture; ACTION_MOVE looks up
                                // that pointer's index again because indices can change when other
                                // fingers touch or lift.
                                activePointerId = MotionEventCompat.getPointerId(event, 0);
                                break;
                            }
                            case MotionEvent.ACTION_MOVE:
                            {
                                int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                                float x = MotionEventCompat.getX(event, pointerIndex);
                                float y = MotionEventCompat.getY(event, pointerIndex);
                                float dx = x - lastX;
                                float dy = y - lastY;
                                // Only a drag of more than 20 px down between two move events
                                // hides the keyboard; upward or sideways movement does not.
                                if (dy > 20.0F) {
                                    ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
                                            .hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
                                }
                                lastX = x;
                                lastY = y;
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                                activePointerId = 0;
                                lastX = 0;
                                lastY = 0;
                                break;
                        }
                        // Returning false leaves the event to the ScrollView, so scrolling still
                        // works.
                        return false;
                    }
                });
    }

    private void setupTextWatcher() {
        // The avatar is loaded only for a logged-in user; otherwise the view keeps its layout
        // image.
        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
            ImageLoader.getInstance()
                    .loadImageWithOptions(DynamicPublishActivity.this,
                            AppManager.getInstance().getUserProvider().getAvatar2(), avatarView, AppConstants.avatarOptions);
        }
        editText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The caret position is read before any change so it can be restored after
                        // stripping.
                        final int at = editText.getSelectionEnd();
                        final String input = s.toString();
                        try {
                            // U+FFFC is the object replacement character that stands for an
                            // embedded object such as an image span; it is removed so that only
                            // plain text is kept.
                            if (input.contains("\uFFFC")) {
                                final String stripped = input.replace("\uFFFC", "");
                                // setText calls this watcher again with the stripped text; that
                                // second pass finds no U+FFFC and updates the button state.
                                editText.setText(stripped);
                                // Keeps the caret inside the shorter text: a caret at 10 with 8
                                // characters left ends up at 8.
                                final int max = Math.min(at, stripped.length());
                                editText.setSelection(max);
                            } else {
                                final int length = s.length();
                                if (length == 0) {
                                    isInputEmpty = true;
                                    ThemeHelper.applyTextColorAttr(R.attr.t_2, sendButton);
                                } else if (length > 2000) {
                                    isOverLimit = true;
                                    String text = "-" + (length - 2000);
                                    sendButton.setText(text);
                                } else {
                                    // Coming back to 2000 characters or fewer restores the button
                                    // label once.
                                    if (isOverLimit) {
                                        sendButton.setText(getString(R.string.publish_send_button));
                                        isOverLimit = false;
                                    }
                                    if (isInputEmpty) {
                                        isInputEmpty = false;
                                        ThemeHelper.applyTextColorAttr(R.attr.t_11, sendButton);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_btn) {
            confirmExit();
        } else if (id == R.id.send_btn) {
            submit();
        }
    }

    /**
     * Shows the processed images in the chooser; when allCompressed is false, a toast warns that
     * some images failed to compress.
     */
    @Override
    public void onImagesReady(List<String> paths, boolean allCompressed) {
        imageChooseView.setImages(paths, this);
        if (!allCompressed) {
            ToastUtils.showShortToast(DynamicPublishActivity.this, "部分图片压缩失败");
        }
    }

    @Override
    public void onPathsSelected(ArrayList<String> stringArrayListExtra) {
        if (stringArrayListExtra != null) {
            presenter.setImagePaths(stringArrayListExtra);
        }
    }

    /**
     * Handles both steps of the chain: 100 is the post itself and 101 is one attachment upload. A
     * null response ends the chain through resetSending.
     */
    @Override
    public void onSuccess(int serviceId, BaseBean data) {
        if (data == null) {
            resetSending();
            return;
        }
        switch (serviceId) {
            case 100:
                isSending = false;
                if (data.getCode().equals("200")) {
                    KeyboardUtils.hideKeyboard(this);
                    final Bundle bundle = new Bundle();
                    // Without a video, the post is complete: the activity returns result 200 with
                    // an empty bundle and closes.
                    if (selectedVideo == null) {
                        ActivityLauncher.setResultAndFinish(this, 200, bundle);
                        dismissSendingDialog();
                        ToastUtils.showShortToast(this, getString(R.string.publish_success));
                    } else {
                        // With a video, the post's returned data is passed to the background video
                        // uploader, and the screen closes when the uploader runs the task.
                        VideoUploadManager.getInstance().getVideoUploader()
                                .uploadVideo(selectedVideo.getTitle(), ((PublishResultBean) data).getData(),
                                        selectedVideo.getVideoName(), "" + selectedVideo.getAutoPlay(), new Task() {
                                    @Override
                                    public void run() {
                                        dismissSendingDialog();
                                        ToastUtils.showShortToast(DynamicPublishActivity.this, "动态发布成功，正在后台发布视频");
                                        ActivityLauncher.setResultAndFinish(DynamicPublishActivity.this, 200, bundle);
                                    }
                                });
                    }
                } else {
                    // A failed publish ends the send chain and shows the failure message.
                    resetSending();
                    ToastUtils.showShortToast(this, getString(R.string.publish_failed));
                }
                break;
            case 101:
                isSending = false;
                if (data.getCode().equals("200")) {
                    // Image attachment ids are collected for the final post; a video cover's id is
                    // not collected, because it is passed straight to sendDynamic instead.
                    if (data != null && ((UploadResultBean) data).getData() != null && selectedVideo == null) {
                        presenter.addResult(((UploadResultBean) data).getData());
                    }
                    if (selectedVideo != null) {
                        // A video post has a single upload, the cover, so its attachment id goes
                        // directly into the post as the cover.
                        sendDynamic(((UploadResultBean) data).getData().getAttachment_id());
                    } else {
                        // Uploads continue one image at a time until the helper reports no index
                        // left, then the post is sent with all collected image ids.
                        int index = presenter.getUploadIndex();
                        if (index >= 0) {
                            uploadImage(index);
                        } else {
                            sendDynamic((String) null);
                        }
                    }
                } else {
                    resetSending();
                    ToastUtils.showShortToast(this, getString(R.string.publish_failed));
                }
                break;
        }
    }

    @Override
    public void onStart(int serviceId) {
    }

    /**
     * Any error ends the chain and restores the send state. Only failures of the post itself show
     * a message, and the server's own message is shown when its code is "720".
     */
    @Override
    public void onError(VolleyError error, int serviceId) {
        resetSending();
        switch (serviceId) {
            case 100:
                if (error != null && "720".equals(error.getmErrorCode())) {
                    ToastUtils.showShortToast(this, error.getmErrorMsg());
                } else {
                    ToastUtils.showShortToast(this, getString(R.string.publish_failed));
                }
                break;
        }
    }

    /**
     * Checks run in order: text limit, non-empty text after normalizing blank lines, network, then
     * throttle and in-progress flag. Each failed check except the first shows its own message.
     */
    private void submit() {
        String content;
        if (!isOverLimit) {
            content = editText.getText().toString();
            content = TextUtil.normalizeBlankLines(content);
            if (!TextUtils.isEmpty(content)) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (ThrottleGate.getInstance().isPrimaryReady() && !isSending) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
                        KeyboardUtils.hideKeyboard(this);
                        // Closes the throttle channel for the whole chain; resetSending and the
                        // cancel listener open it again.
                        ThrottleGate.getInstance().blockChannel(0);
                        showSendingDialog();
                        isSending = true;
                        // A non-negative index starts the image chain. Otherwise a video post
                        // first uploads its cover (index -1), and a text-only post is sent at
                        // once.
                        int index = presenter.advanceIndex();
                        if (index >= 0) {
                            uploadImage(index);
                        } else {
                            if (selectedVideo != null) {
                                uploadImage(-1);
                            } else {
                                sendDynamic((String) null);
                            }
                        }
                    } else {
                        ToastUtils.showShortToast(this, getString(R.string.publish_too_often));
                    }
                } else {
                    NetworkUtils.showNetworkError(this);
                }
            } else {
                ToastUtils.showShortToast(this, getString(R.string.publish_empty_hint));
            }
        }
    }

    /**
     * A null argument sends the post with the uploaded image ids; a non-null argument is the cover
     * attachment id of a video post, and the video's metadata is added.
     */
    private void sendDynamic(String str) {
        String content = editText.getText().toString();
        content = TextUtil.normalizeBlankLines(content);
        // The linked map keeps the form fields in insertion order.
        final LinkedHashMap data = new LinkedHashMap();
        data.put("params[content]", content);
        data.put("params[tag_id]", tagAdapter.getSelectedTag().getTag_id());
        if (str == null) {
            // Keys use the result index, and null results are skipped, so results 0 and 2 of three
            // with the middle one null give keys [0] and [2].
            for (int i = 0; i < presenter.getResultCount(); i++) {
                UploadResultBean.DataBean dataBean = presenter.getResult(i);
                if (dataBean != null) {
                    data.put("params[imageIds][" + i + "]", dataBean.getAttachment_id());
                }
            }
        } else {
            // The name sent for the video is the selected video's name under the "fastbus/"
            // prefix; height and width are sent exactly as the retriever returns them.
            String name = "fastbus/" + selectedVideo.getVideoName();
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(selectedVideo.getTitle());
            String sourceLength = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String videoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String videoWidth =  mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // The duration metadata is in milliseconds and is sent in whole seconds: 65400 gives
            // 65. A missing duration is sent as 0.
            int length = sourceLength == null ? 0 : (int) Long.parseLong(sourceLength) / 1000;
            data.put("params[video][cover]",str);
            data.put("params[video][length]",""+length);
            data.put("params[video][height]",""+videoHeight);
            data.put("params[video][width]",""+videoWidth);
            data.put("params[video][name]", name);
        }
        dynamicDao.sendDynamic(data, 100, TAG);
    }

    /**
     * Writes the bitmap as a full-quality JPEG with a random name in the app's external Movies
     * folder and returns that path. If writing fails, the path is still returned, and the exists
     * check in uploadImage catches the missing file.
     */
    private String saveBitmapToFile(Bitmap bm) {
        final String path = AppGlobals
                .getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES)
                + "/"
                + UUID.randomUUID() + ".jpg";
        FileOutputStream fout;
        try {
            fout = new FileOutputStream(path);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Index -1 uploads a video cover: the description path if it is set, otherwise the thumbnail
     * saved to a file. Any other index uploads that compressed image. Either upload reports back
     * under service id 101.
     */
    private void uploadImage(int index) {
        try {
            File file;
            int totalImageCount = 0;
            if (index == -1) {
                if (!TextUtils.isEmpty(selectedVideo.getDescription())) {//发布视频
                    file = new File(selectedVideo.getDescription());
                } else {
                    final String path = saveBitmapToFile(selectedVideo.getThumbnail());
                    file = new File(path);
                }
                totalImageCount = 1;

            } else {
                // Each image upload sends the helper's last index as the total image count; a
                // cover upload always sends 1.
                totalImageCount = presenter.getLastIndex();
                file = presenter.getCompressedFile(index);
            }
            if (file != null && file.exists()) {
                final HashMap<String, String> extra = new HashMap<>();
                // Both images and video covers are uploaded with the image attachment type.
                extra.put("params[attachment_type]", TYPE_IMAGE);
                extra.put("params[total_image_count]", String.valueOf(totalImageCount));
                dynamicDao.upLoadImage(101, file, extra, TAG);
            } else {
                // A missing file ends the chain the same way as a failed request.
                resetSending();
                ToastUtils.showShortToast(this, "出错了，再试一次呢");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSendingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showWithMessage(getString(R.string.publish_sending));
        // The cancel listener is attached on every show, so cancelling a reused dialog still
        // resets the chain.
        loadingDialog.setOnCancelListener(cancelListener);
    }

    private void dismissSendingDialog() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * Undoes everything submit set up: throttle channel, dialog, collected results and the
     * in-progress flag.
     */
    private void resetSending() {
        ThrottleGate.getInstance().unblockChannel(0);
        dismissSendingDialog();
        presenter.clearResults();
        isSending = false;
    }

    /**
     * Leaves at once when the text is empty and the helper holds no compressed images; a selected
     * video alone does not trigger the confirmation dialog.
     */
    public void confirmExit() {
        if (TextUtils.isEmpty(editText.getText().toString())
                && this.presenter.getCompressedKeys().isEmpty()) {
            finish();
        } else {
            final DeleteDialog dialog = new DeleteDialog();
            dialog.setTitleText(getString(R.string.publish_cancel));
            dialog.setLeftText("真的放弃");
            dialog.setRightText("不，继续写");
            dialog.setShowCloseButton(false);
            dialog.setShowDescription(false);
            dialog.setCancelable(true);
            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show((FragmentActivity) this);
        }
    }

    private static final String TYPE_TEXT = "1";
    private static final String TYPE_IMAGE = "2";

    /**
     * Turns off scroll tracking and auto-rotation while the player is full screen; the
     * onQuitFullscreen callback turns them back on.
     */
    private void startVideoPlayback(DynamicBusVideoPlayer player) {
        VisibleItemTracker.scrollSuppressed = true;
        player.setRotateViewAuto(false);
        player.startWindowFullscreen(DynamicPublishActivity.this, true, true);
    }
}
