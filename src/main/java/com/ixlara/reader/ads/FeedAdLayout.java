/*
 * Builds the same bordered card as the three-column layout: a header, then three image-and-text
 * columns. Below the columns come two text sections, each a row of heading, author and status
 * followed by a one-line brief. A thin rule separates the two sections. The constructor stores its
 * arguments and starts a FiveItemDetailLoadTask on a new thread, passing this instance.
 * buildLayout creates and stores every view, fills the detail text with fixed strings, and appends
 * the card to parentView. It must run on the thread that owns parentView. Until it runs, the view
 * fields are null.
 */
package com.ixlara.reader.ads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.reader.ads.model.ADModel;
import com.ixlara.reader.util.DeviceUtils;

/**
 * View fields stay null until buildLayout runs. Each call rebuilds them and appends one more card
 * to parentView, so the fields always point at the most recent card.
 */
@SuppressWarnings("unused")
public class FeedAdLayout {
    private Activity activity;
    private LinearLayout rootLayout;
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    private LinearLayout firstColumn;
    private LinearLayout secondColumn;
    private LinearLayout thirdColumn;
    private LinearLayout firstInfoRow;
    private LinearLayout secondInfoRow;

    /**
     * These are package-private so code in the same package can replace the fixed detail text that
     * buildLayout writes into them.
     */
    TextView firstHeading;
    TextView secondHeading;
    TextView firstAuthor;
    TextView secondAuthor;
    TextView firstStatus;
    TextView secondStatus;
    TextView firstBrief;
    TextView secondBrief;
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
    ADModel fourthAdModel;
    ADModel fifthAdModel;
    LinearLayout firstDetailSection;
    LinearLayout secondDetailSection;
    /**
     * The field initializer runs before the constructor body, so the handler exists before the
     * load task's thread is started.
     */
    Handler handler = new AdMessageHandler(this);
    AdClickListener adListener;
    ViewGroup parentView;

    /**
     * Builds no views. It records the listener, parent and activity, then hands off to the
     * background task.
     */
    public FeedAdLayout(Activity activity, ViewGroup parentView, String siteId, AdClickListener listener) {
        adListener = listener;
        this.parentView = parentView;
        this.activity = activity;
        // Thread.start() guarantees the task sees the three assignments above. Moving them after
        // this line would let the task read null fields.
        new Thread(new FiveItemDetailLoadTask(this, activity, siteId)).start();
    }

    /**
     * Builds, in order: the root card, the header, the three-column row, the first detail section
     * with its separator, then the second detail section. It finally attaches the root to
     * parentView. The deprecation suppression is for setBackgroundDrawable. Pixel sizes are raw
     * px, and setTextSize(float) values are sp.
     */
    @SuppressWarnings("deprecation")
    final void buildLayout() {
        // Initialize root layout
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Centred params that fill the parent, with 20px side margins and 10px top and bottom
        // margins, all in pixels.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        rootParams.leftMargin = 20;
        rootParams.rightMargin = 20;
        rootParams.topMargin = 10;
        rootParams.bottomMargin = 10;
        rootLayout.setLayoutParams(rootParams);

        // In ARGB, alpha 0x1f is 31 of 255, roughly 12% black. The same shade is reused for the
        // separator under the first detail section.
        int borderColor = Color.parseColor("#1f000000");
        GradientDrawable rootBorder = new GradientDrawable();
        rootBorder.setColor(Color.WHITE);
        rootBorder.setCornerRadius(5f);
        rootBorder.setStroke(2, borderColor);
        rootLayout.setBackgroundDrawable(rootBorder);

        // Initialize header layout
        headerLayout = new LinearLayout(activity);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A fixed 100px header. Its two labels are centred vertically within it.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 100);
        headerLayout.setLayoutParams(headerParams);

        headerTitle = new TextView(activity);
        headerTitle.setText("重磅热读");
        headerTitle.setTextSize(17f);
        headerTitle.setTextColor(Color.parseColor("#de000000"));
        // The title and the view-more label each get width 0 with weight 1, so they split the
        // header in half. viewMore's RIGHT gravity places its text at the far right.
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
        // This is the only weighted child of the vertical root, so any leftover root height goes
        // to the column row. The detail sections below it have no weight.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
        contentParams.leftMargin = 15;
        contentParams.rightMargin = 15;
        contentParams.bottomMargin = 10;
        contentLayout.setLayoutParams(contentParams);

        // First column
        firstColumn = new LinearLayout(activity);
        firstColumn.setOrientation(LinearLayout.VERTICAL);
        // Three weight-1 columns share the row after the second column's 40px of margins. For
        // example, a 900px row yields (900 − 40) / 3 ≈ 286px each.
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        firstColumn.setLayoutParams(columnParams);
        firstColumn.setBackgroundColor(Color.WHITE);

        firstImage = new ImageView(activity);
        // The width matches the column, and the height is the pixel value from
        // DeviceUtils.getContentWidth. FIT_XY scales the bitmap to fill both sizes, which can
        // distort it.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.getContentWidth(activity));
        firstImage.setLayoutParams(imageParams);
        firstImage.setScaleType(ImageView.ScaleType.FIT_XY);
        firstColumn.addView(firstImage);

        firstTitle = new TextView(activity);
        // One params object serves both the title and the subtitle. Any later change to its
        // margins affects both views.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = 8;
        textParams.rightMargin = 8;
        textParams.topMargin = 3;
        firstTitle.setLayoutParams(textParams);
        firstTitle.setTextSize(14f);
        // Exactly one line tall, so the column texts keep the same height whatever their length.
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

        // First detail section
        firstDetailSection = new LinearLayout(activity);
        firstDetailSection.setOrientation(LinearLayout.VERTICAL);
        // The detail section wraps its content in height inside a vertical parent, so it
        // takes only the space its children need.
        LinearLayout.LayoutParams detailSectionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Pixel margins: 12px on each side and 15px above and below, separating this section from
        // the columns and from the second section.
        detailSectionParams.leftMargin = 12;
        detailSectionParams.rightMargin = 12;
        detailSectionParams.topMargin = 15;
        detailSectionParams.bottomMargin = 15;
        firstDetailSection.setLayoutParams(detailSectionParams);

        firstInfoRow = new LinearLayout(activity);
        firstInfoRow.setOrientation(LinearLayout.HORIZONTAL);
        // A horizontal row whose children all wrap their text and have no weights. Widths follow
        // the text length, and anything past the row's width is cut off at the right.
        LinearLayout.LayoutParams infoRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        firstInfoRow.setLayoutParams(infoRowParams);

        firstHeading = new TextView(activity);
        // The heading uses 16sp, larger than the 14sp author and status beside it. A 12px left
        // margin aligns it with the brief below.
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoParams.leftMargin = 12;
        infoParams.bottomMargin = 12;
        firstHeading.setLayoutParams(infoParams);
        firstHeading.setTextSize(16f);
        firstHeading.setLines(1);
        firstHeading.setText("女总裁的王牌高手");
        firstHeading.setTextColor(Color.BLACK);
        firstInfoRow.addView(firstHeading);

        firstAuthor = new TextView(activity);
        // The author's 12px left margin creates the gap after the heading. The status that follows
        // has no left margin, so it sits directly against the author text.
        LinearLayout.LayoutParams authorParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        authorParams.leftMargin = 12;
        authorParams.bottomMargin = 12;
        firstAuthor.setLayoutParams(authorParams);
        firstAuthor.setTextSize(14f);
        firstAuthor.setLines(1);
        firstAuthor.setText("莫言");
        firstAuthor.setTextColor(Color.BLACK);
        firstInfoRow.addView(firstAuthor);

        firstStatus = new TextView(activity);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The status uses a 20px bottom margin, versus 12px on the heading and author. This
        // reserves more space under the row's last item.
        statusParams.bottomMargin = 20;
        firstStatus.setLayoutParams(statusParams);
        firstStatus.setTextSize(14f);
        firstStatus.setLines(1);
        firstStatus.setText("／连载");
        // Alpha 0xff makes this the only fully opaque colour in the card. The other text uses
        // black at 54% or 87% alpha, or plain black.
        firstStatus.setTextColor(Color.parseColor("#ff0196aa"));
        firstInfoRow.addView(firstStatus);
        firstDetailSection.addView(firstInfoRow);

        firstBrief = new TextView(activity);
        // The brief is a single line at 54% black (alpha 0x8a). It is indented 12px to line up
        // with the heading, with 20px below.
        LinearLayout.LayoutParams briefParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        briefParams.bottomMargin = 20;
        briefParams.leftMargin = 12;
        firstBrief.setLayoutParams(briefParams);
        firstBrief.setTextSize(14f);
        firstBrief.setLines(1);
        firstBrief.setText("txtbrief1   txtbrief1   txtbrief1");
        firstBrief.setTextColor(Color.parseColor("#8a000000"));
        firstDetailSection.addView(firstBrief);

        // A full-width, 1px line inside the first section, drawn after its brief. The second
        // section has no such line, so the card ends without a rule.
        View separator = new View(activity);
        separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        separator.setBackgroundColor(Color.parseColor("#1f000000"));
        firstDetailSection.addView(separator);

        rootLayout.addView(firstDetailSection);

        // Second detail section
        secondDetailSection = new LinearLayout(activity);
        secondDetailSection.setOrientation(LinearLayout.VERTICAL);
        // Unlike the first section, this one requests MATCH_PARENT height. Both use the same 12px
        // and 15px margins.
        LinearLayout.LayoutParams detailSection2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        detailSection2Params.leftMargin = 12;
        detailSection2Params.rightMargin = 12;
        detailSection2Params.topMargin = 15;
        detailSection2Params.bottomMargin = 15;
        secondDetailSection.setLayoutParams(detailSection2Params);

        secondInfoRow = new LinearLayout(activity);
        secondInfoRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams row2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        secondInfoRow.setLayoutParams(row2Params);

        secondHeading = new TextView(activity);
        LinearLayout.LayoutParams info2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        info2Params.leftMargin = 12;
        info2Params.bottomMargin = 12;
        secondHeading.setLayoutParams(info2Params);
        secondHeading.setTextSize(16f);
        secondHeading.setLines(1);
        secondHeading.setText("女总裁的王牌高手2");
        secondHeading.setTextColor(Color.BLACK);
        secondInfoRow.addView(secondHeading);

        secondAuthor = new TextView(activity);
        LinearLayout.LayoutParams author2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        author2Params.leftMargin = 12;
        author2Params.bottomMargin = 12;
        secondAuthor.setLayoutParams(author2Params);
        secondAuthor.setTextSize(14f);
        secondAuthor.setLines(1);
        secondAuthor.setText("莫言2");
        secondAuthor.setTextColor(Color.BLACK);
        secondInfoRow.addView(secondAuthor);

        secondStatus = new TextView(activity);
        LinearLayout.LayoutParams status2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        status2Params.bottomMargin = 20;
        secondStatus.setLayoutParams(status2Params);
        secondStatus.setTextSize(14f);
        secondStatus.setLines(1);
        secondStatus.setText("／连载2");
        secondStatus.setTextColor(Color.parseColor("#ff0196aa"));
        secondInfoRow.addView(secondStatus);
        secondDetailSection.addView(secondInfoRow);

        secondBrief = new TextView(activity);
        LinearLayout.LayoutParams brief2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        brief2Params.bottomMargin = 20;
        brief2Params.leftMargin = 12;
        secondBrief.setLayoutParams(brief2Params);
        secondBrief.setTextSize(14f);
        secondBrief.setLines(1);
        secondBrief.setText("txtbrief22222222");
        secondBrief.setTextColor(Color.parseColor("#8a000000"));
        secondDetailSection.addView(secondBrief);

        // The second section is the root's last child, so it sits at the bottom of the card.
        rootLayout.addView(secondDetailSection);
        // Attaching the root is the last step, so the complete hierarchy enters parentView in a
        // single addView call.
        parentView.addView(rootLayout);
    }
}
