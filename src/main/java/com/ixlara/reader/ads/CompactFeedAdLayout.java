/*
 * Builds a white, rounded, bordered card with a header row and three equal-width columns below it.
 * Each column holds an image above a one-line title and a one-line subtitle. The constructor only
 * stores its arguments and starts a BannerAdFetcher on a new thread, passing this instance.
 * buildLayout creates every view, keeps it in a field, and attaches the card to parentView. Until
 * buildLayout runs, all view fields are null. It must run on the thread that owns parentView,
 * because it changes a live view hierarchy.
 */
package com.ixlara.reader.ads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.reader.ads.model.ADModel;
import com.ixlara.reader.util.DeviceUtils;

/**
 * Every view field is null from construction until buildLayout runs. Each later call creates fresh
 * views, overwrites these fields and appends another card to parentView.
 */
@SuppressWarnings("unused")
public class CompactFeedAdLayout {
    private Activity activity;
    private LinearLayout rootLayout;
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    private LinearLayout firstColumn;
    private LinearLayout secondColumn;
    private LinearLayout thirdColumn;

    /**
     * These fields are package-private, so other classes in com.ixlara.reader.ads can reach the
     * views once buildLayout has created them.
     */
    TextView firstTitle;
    TextView firstSubtitle;
    TextView secondTitle;
    TextView secondSubtitle;
    TextView thirdTitle;
    TextView thirdSubtitle;
    ImageView firstImage;
    ImageView secondImage;
    ImageView thirdImage;
    TextView viewMore;
    TextView headerTitle;
    ADModel firstAdModel;
    ADModel secondAdModel;
    ADModel thirdAdModel;
    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor starts the fetch thread.
     */
    Handler handler = new BannerAdHandler(this);
    AdClickListener adListener;
    ViewGroup parentView;

    /**
     * Returns without building any views. Only the listener, parent and activity are stored before
     * background work begins.
     */
    public CompactFeedAdLayout(Activity activity, ViewGroup parentView, String siteId, AdClickListener listener) {
        adListener = listener;
        this.parentView = parentView;
        this.activity = activity;
        // Thread.start() makes every write made before it visible to the new thread. Assigning the
        // three fields after this line could let the task see nulls.
        new Thread(new BannerAdFetcher(this, activity, siteId)).start();
    }

    /**
     * Builds the whole hierarchy in a fixed order: root, then header, then the three-column row,
     * then attach to parentView. The suppression covers setBackgroundDrawable. Margins and heights
     * here are raw pixels, while setTextSize(float) takes sp. So spacing looks tighter on denser
     * screens, but text scales with the user's font setting.
     */
    @SuppressWarnings("deprecation")
    final void buildLayout() {
        // Initialize root layout
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Fills parentView with a 20px gap left and right and a 10px gap top and bottom. Gravity
        // and margins come from FrameLayout params.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        rootParams.leftMargin = 20;
        rootParams.rightMargin = 20;
        rootParams.topMargin = 10;
        rootParams.bottomMargin = 10;
        rootLayout.setLayoutParams(rootParams);

        // The colour is ARGB: alpha 0x1f is 31 of 255, about 12% black. That gives a faint 2px
        // outline around the white fill with 5px rounded corners.
        int borderColor = Color.parseColor("#1f000000");
        GradientDrawable rootBorder = new GradientDrawable();
        rootBorder.setColor(Color.WHITE);
        rootBorder.setCornerRadius(5f);
        rootBorder.setStroke(2, borderColor);
        rootLayout.setBackgroundDrawable(rootBorder);

        // Initialize header layout
        headerLayout = new LinearLayout(activity);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The header's height is fixed at 100px, independent of text size. The two labels are
        // centred vertically inside it.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 100);
        headerLayout.setLayoutParams(headerParams);

        headerTitle = new TextView(activity);
        headerTitle.setText("重磅热读");
        headerTitle.setTextSize(17f);
        headerTitle.setTextColor(Color.parseColor("#de000000"));
        // Both header labels have width 0 and weight 1, so each takes half the header width.
        // viewMore's RIGHT gravity then pushes its text to the right edge of its half. The title
        // uses alpha 0xde (222 of 255, about 87% black); viewMore uses 0x8a (138, about 54%).
        LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        headingParams.gravity = Gravity.CENTER;
        headingParams.leftMargin = 10;
        headerTitle.setLayoutParams(headingParams);
        headerLayout.addView(headerTitle);

        viewMore = new TextView(activity);
        viewMore.setText("查看更多");
        LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        moreParams.gravity = Gravity.CENTER;
        moreParams.rightMargin = 10;
        viewMore.setLayoutParams(moreParams);
        viewMore.setTextColor(Color.parseColor("#8a000000"));
        viewMore.setGravity(Gravity.RIGHT);
        headerLayout.addView(viewMore);

        rootLayout.addView(headerLayout);

        // Initialize content layout (three columns)
        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // This row is the only child of the vertical root with a weight. It therefore receives all
        // leftover height below the fixed 100px header. The value 17 matters only relative to
        // other weights, so any positive weight behaves the same here.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
        contentParams.leftMargin = 15;
        contentParams.rightMargin = 15;
        contentParams.bottomMargin = 10;
        contentLayout.setLayoutParams(contentParams);

        // First column
        firstColumn = new LinearLayout(activity);
        firstColumn.setOrientation(LinearLayout.VERTICAL);
        // All three columns have width 0 and weight 1. The second column's 20px left and right
        // margins are taken out first, and the rest is split evenly. Example: a 1000px row gives
        // (1000 − 40) / 3 = 320px per column.
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        firstColumn.setLayoutParams(columnParams);
        firstColumn.setBackgroundColor(Color.WHITE);

        firstImage = new ImageView(activity);
        // The image fills the column's width. Its height in pixels is whatever
        // DeviceUtils.getContentWidth returns. FIT_XY stretches the bitmap to both dimensions
        // without keeping its aspect ratio.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.getContentWidth(activity));
        firstImage.setLayoutParams(imageParams);
        firstImage.setScaleType(ImageView.ScaleType.FIT_XY);
        firstColumn.addView(firstImage);

        firstTitle = new TextView(activity);
        // The title and subtitle share this one params object. Changing its margins later would
        // move both views.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = 8;
        textParams.rightMargin = 8;
        textParams.topMargin = 3;
        firstTitle.setLayoutParams(textParams);
        firstTitle.setTextSize(14f);
        // setLines(1) fixes the height at exactly one line. Titles of any length therefore take
        // the same height, and the subtitles line up across columns.
        firstTitle.setLines(1);
        firstTitle.setTextColor(Color.BLACK);
        firstColumn.addView(firstTitle);

        firstSubtitle = new TextView(activity);
        firstSubtitle.setLayoutParams(textParams);
        firstSubtitle.setLines(1);
        firstSubtitle.setTextSize(12f);
        firstSubtitle.setTextColor(Color.parseColor("#8a000000"));
        firstColumn.addView(firstSubtitle);

        contentLayout.addView(firstColumn);

        // Second column
        secondColumn = new LinearLayout(activity);
        secondColumn.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams column2Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        column2Params.leftMargin = 20;
        column2Params.rightMargin = 20;
        secondColumn.setLayoutParams(column2Params);

        secondImage = new ImageView(activity);
        LinearLayout.LayoutParams imageParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.getContentWidth(activity));
        secondImage.setLayoutParams(imageParams2);
        secondImage.setScaleType(ImageView.ScaleType.FIT_XY);
        secondColumn.addView(secondImage);

        secondTitle = new TextView(activity);
        LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams2.leftMargin = 8;
        textParams2.rightMargin = 8;
        textParams2.topMargin = 3;
        secondTitle.setLayoutParams(textParams2);
        secondTitle.setTextSize(14f);
        secondTitle.setLines(1);
        secondTitle.setTextColor(Color.BLACK);
        secondColumn.addView(secondTitle);

        secondSubtitle = new TextView(activity);
        secondSubtitle.setLayoutParams(textParams2);
        secondSubtitle.setLines(1);
        secondSubtitle.setTextSize(12f);
        secondSubtitle.setTextColor(Color.parseColor("#8a000000"));
        secondColumn.addView(secondSubtitle);

        contentLayout.addView(secondColumn);

        // Third column
        thirdColumn = new LinearLayout(activity);
        thirdColumn.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams column3Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        thirdColumn.setLayoutParams(column3Params);

        thirdImage = new ImageView(activity);
        LinearLayout.LayoutParams imageParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.getContentWidth(activity));
        thirdImage.setLayoutParams(imageParams3);
        thirdImage.setScaleType(ImageView.ScaleType.FIT_XY);
        thirdColumn.addView(thirdImage);

        thirdTitle = new TextView(activity);
        LinearLayout.LayoutParams textParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams3.leftMargin = 8;
        textParams3.rightMargin = 8;
        textParams3.topMargin = 3;
        thirdTitle.setLayoutParams(textParams3);
        thirdTitle.setTextSize(14f);
        thirdTitle.setLines(1);
        thirdTitle.setTextColor(Color.BLACK);
        thirdColumn.addView(thirdTitle);

        thirdSubtitle = new TextView(activity);
        thirdSubtitle.setLayoutParams(textParams3);
        thirdSubtitle.setLines(1);
        thirdSubtitle.setTextSize(12f);
        thirdSubtitle.setTextColor(Color.parseColor("#8a000000"));
        thirdColumn.addView(thirdSubtitle);

        contentLayout.addView(thirdColumn);
        rootLayout.addView(contentLayout);
        parentView.addView(rootLayout);
    }
}
