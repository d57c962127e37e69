/*
 * Exercises the publish screen for the seeded user Bob (id 10002): text with two chosen photos,
 * refused empty or overlong text, and a picked video that uploads after the post. Before each test
 * the tag list is written into the SNS cache, the throttle gate's primary channel is unblocked,
 * and the test object registers on the default EventBus to collect ShareItem events. After each
 * test the bus registration, the test server and the cached tag list are undone. Results are
 * checked through the server's API: Bob's post list and the home feed.
 */
package com.aldatro.bus.sns.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldatro.bus.sns.R;
import com.aldatro.bus.storage.DiskCache;
import com.aldatro.bus.sns.bean.TagListBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.dynamic.ThrottleGate;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.share2.ShareItem;
import com.evvenix.share2.ShareManager;
import com.evvenix.share2.ShareMedia;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The publish screen, opened as the home page does (request 200), for the seeded user Bob. */
@RunWith(RobolectricTestRunner.class)
public class DynamicPublishActivityTest {
    private SnsPages pages;
    /**
     * Every ShareItem posted on the default bus while this test is registered; the video test
     * reads the first one.
     */
    private final List<ShareItem> uploads = new ArrayList<>();

    /**
     * EventBus calls this for each posted ShareItem, but only between the register in setUp and
     * the unregister in tearDown.
     */
    @Subscribe
    public void onUpload(ShareItem item) {
        uploads.add(item);
    }

    @Before
    public void setUp() {
        pages = new SnsPages();
        // ThrottleGate is a shared instance, so its primary channel is set unblocked at the start
        // of each test whatever an earlier test left.
        ThrottleGate.getInstance().unblockChannel(ThrottleGate.CHANNEL_PRIMARY);
        EventBus.getDefault().register(this);
        // The tags the app keeps from the server: the publishable ones are offered, "ugc" first.
        TagListBean.DataBean tags = new TagListBean.DataBean();
        List<TagListBean.DataBean.TagsBean> trends = new ArrayList<>();
        // Only the news and ugc tags are marked publishable with "true"; recommend is not.
        trends.add(tag(2, "资讯", "news", "true"));
        trends.add(tag(1, "推荐", "recommend", "false"));
        trends.add(tag(5, "原创", "ugc", "true"));
        // Device tags get their own copy, so the two fields do not share one list object.
        tags.setDevice_tags(new ArrayList<>(trends));
        tags.setTrends_tags(trends);
        tags.setAlbum_tags(new ArrayList<TagListBean.DataBean.TagsBean>());
        CacheManager.getInstance().getSnsCache().saveTagBean(tags);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        pages.stop();
        // The saved tags share their cache key with the home page's tab list.
        try {
            DiskCache.remove("tag_list_home");
        } catch (java.io.IOException e) {
            // The IOException is wrapped so tearDown needs no throws clause and a failed removal
            // still fails the run.
            throw new IllegalStateException(e);
        }
    }

    private static TagListBean.DataBean.TagsBean tag(int id, String name, String alias, String publish) {
        TagListBean.DataBean.TagsBean t = new TagListBean.DataBean.TagsBean();
        t.setId(id);
        t.setName(name);
        t.setAlias(alias);
        t.setType("3");
        t.setPublish(publish);
        return t;
    }

    /**
     * Writes a 40 by 30 PNG filled with one colour into the app's cache dir and returns the file.
     * The quality argument 100 has no effect, because PNG is lossless.
     */
    private File image(String name, int color) throws Exception {
        File f = new File(pages.app.getCacheDir(), name);
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Taps the add tile, picks "photo" in the media popup and answers the photo chooser (route
     * 19's class, request 19999) with the paths, as the chooser does.
     */
    private void choosePhotos(DynamicPublishActivity activity, ArrayList<String> paths) {
        RecyclerView photos = (RecyclerView) activity.findViewById(R.id.recycler_photos);
        // The grid is measured 600 wide and at most 400 high, then laid out, so that it creates
        // the item views clicked next.
        photos.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        photos.layout(0, 0, 600, 400);
        // The add tile is the grid's last child.
        photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.item).performClick();
        // The media popup is taken from the application shadow as the latest popup shown.
        PopupWindow popup = shadowOf(pages.app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.select_text_photo).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoChooseActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(19999, chooser.requestCode);
        // receiveResult delivers the chooser's answer to the activity under the request code it
        // used, with the paths in image_path_array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("image_path_array", paths));
    }

    private DynamicPublishActivity open() {
        return Robolectric.buildActivity(DynamicPublishActivity.class,
                new Intent(pages.app, DynamicPublishActivity.class)).setup().get();
    }

    private JSONArray postsOf(String userId) throws Exception {
        // Bob's posts as the server lists them, newest first as the checks below rely on.
        return (JSONArray) pages.api("user.trendslist", "params[user_id]", userId);
    }

    /** Two images chosen with the photo chooser are uploaded, then the post is sent; it is in the feed and on Bob's page. */
    @Test
    public void publishesTextWithTwoImages() throws Exception {
        pages.login("13800000002");
        // Bob's post count before publishing, compared with the count after it.
        int before = postsOf("10002").size();
        final DynamicPublishActivity activity = open();
        // its own title bar only
        assertFalse(activity.getSupportActionBar().isShowing());
        final RecyclerView photos = (RecyclerView) activity.findViewById(R.id.recycler_photos);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image("a.png", 0xff3366cc).getAbsolutePath());
        paths.add(image("b.png", 0xffcc6633).getAbsolutePath());
        choosePhotos(activity, paths);
        // The add tile is also an item, so the wait only needs the count to reach at least 2 once
        // the images are bound.
        SnsPages.await(() -> photos.getAdapter().getItemCount() >= 2);

        EditText edit = (EditText) activity.findViewById(R.id.edittext);
        TextView send = (TextView) activity.findViewById(R.id.send_btn);
        // The colour is read before any text; text is then typed and removed, so the check below
        // sees the colour the empty state returns to.
        int empty = send.getCurrentTextColor();
        edit.setText("x");
        edit.setText("");
        // an empty page starts in the empty state's colour
        assertEquals(empty, send.getCurrentTextColor());
        edit.setText("Two photos from the pier");
        // typed text turns 发布 to a colour apart from the empty state's that reads on the white bar
        assertNotEquals(empty, send.getCurrentTextColor());
        assertTrue(ColorUtils.calculateContrast(send.getCurrentTextColor(), Color.WHITE) >= 3);
        // On success the activity finishes with result code 200 and the 发布成功 toast.
        send.performClick();
        SnsPages.await(activity::isFinishing);
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        JSONArray mine = postsOf("10002");
        // The new post is first in Bob's list, and the list holds one more post than before.
        assertEquals(before + 1, mine.size());
        JSONObject post = mine.getJSONObject(0);
        assertEquals("Two photos from the pier", post.getString("content"));
        // Both chosen images were uploaded and attached to the post.
        assertEquals(2, post.getJSONArray("img_urls").size());
        // The "ugc" tag is offered first and selected.
        assertEquals("5", post.getString("tag_id"));
        // The first entry of feed tab 1 must be the post just made.
        JSONArray feed = (JSONArray) pages.api("web.getMixtureList", "tabId", "1");
        assertEquals(post.getString("id"), feed.getJSONObject(0).getString("id"));
    }

    /** Empty text is refused before anything is sent, with no image and with one; over 2000 characters nothing is sent. */
    @Test
    public void emptyTextIsRefused() throws Exception {
        pages.login("13800000002");
        int before = postsOf("10002").size();
        final DynamicPublishActivity activity = open();
        ((EditText) activity.findViewById(R.id.edittext)).setText("");
        activity.findViewById(R.id.send_btn).performClick();
        assertEquals(activity.getString(R.string.publish_empty_hint), ShadowToast.getTextOfLatestToast());
        // Clearing the recorded toasts means the next read sees only a toast shown after this
        // point.
        ShadowToast.reset();
        // The app shows the same toast again only after 1.5 s.
        pages.app.getSharedPreferences("TOAST_KEY", 0).edit().clear().commit();

        // The code refuses empty text even when an image is chosen.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image("c.png", 0xff00aa00).getAbsolutePath());
        // With an image chosen and the text still empty, the same hint must come back.
        choosePhotos(activity, paths);
        SnsPages.await(() -> ((RecyclerView) activity.findViewById(R.id.recycler_photos)).getAdapter().getItemCount() >= 1);
        activity.findViewById(R.id.send_btn).performClick();
        assertEquals(activity.getString(R.string.publish_empty_hint), ShadowToast.getTextOfLatestToast());

        StringBuilder longText = new StringBuilder();
        // 2001 characters is one past the 2000 limit, and the send button's text then reads -1,
        // one below zero.
        for (int i = 0; i < 2001; i++) {
            longText.append('x');
        }
        ((EditText) activity.findViewById(R.id.edittext)).setText(longText);
        assertEquals("-1", ((android.widget.TextView) activity.findViewById(R.id.send_btn)).getText().toString());
        activity.findViewById(R.id.send_btn).performClick();
        // An await whose condition already holds, placed before the checks that the page stays
        // open and Bob's post count is unchanged.
        SnsPages.await(() -> true);
        assertFalse(activity.isFinishing());
        assertEquals(before, postsOf("10002").size());
    }

    /** A picked video: its cover is uploaded, the post sent, then the video itself uploads and reports its status. */
    @Test
    public void pickedVideoIsUploadedAfterThePost() throws Exception {
        pages.login("13800000002");
        // A small file so the video path exists; the duration and size the app reads come from the
        // metadata registered below for this path's DataSource.
        File video = new File(pages.app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        // A duration of 65400 ms is expected back as video_length 65, in whole seconds.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "65400");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");

        DynamicPublishActivity activity = open();
        ShareMedia media = new ShareMedia(video.getAbsolutePath(), null, image("cover.png", 0xff888888).getAbsolutePath(), false);
        // Posting a ShareMedia with the video path and a cover image is how this test hands the
        // activity a picked video; the video preview layout then shows.
        EventBus.getDefault().post(media);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.video_image_layout).getVisibility());

        ((EditText) activity.findViewById(R.id.edittext)).setText("Rain on the balcony");
        activity.findViewById(R.id.send_btn).performClick();
        SnsPages.await(activity::isFinishing);
        // The toast says the post is published and the video is still being published in the
        // background.
        assertEquals("动态发布成功，正在后台发布视频", ShadowToast.getTextOfLatestToast());

        // The video upload runs after the post and reports through a ShareItem event.
        SnsPages.await(() -> !uploads.isEmpty());
        JSONObject post = postsOf("10002").getJSONObject(0);
        // The event is labelled with the new post's id and is enabled, and no upload for that id
        // is still running.
        assertEquals(post.getString("id"), uploads.get(0).getLabel());
        assertTrue(uploads.get(0).getEnabled());
        assertFalse(ShareManager.getInstance().getShareHandler().isUploading(post.getString("id")));
        JSONObject info = post.getJSONObject("video_info");
        assertEquals(65, info.getIntValue("video_length"));
        // The stored video name is the media's video name under the "fastbus/" prefix.
        assertEquals("fastbus/" + media.getVideoName(), info.getString("name"));
        assertTrue(post.getBooleanValue("video_uploaded"));
        // the uploaded cover, as a picture's address
        assertTrue(info.getString("image_url").startsWith(pages.server.baseUrl() + "file/"));
    }
}
