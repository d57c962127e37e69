/*
 * Builds a book-promotion card: a header row, then a cover image with name, author and brief
 * beside it, then three text sections each holding a title, author, status and brief. The
 * constructor stores the listener, parent and activity, creates a DetailHandler bound to this card
 * and starts a FourItemDetailLoadTask thread for the channel. buildView creates every view with
 * fixed initial texts and attaches the finished tree to parent with a single addView. The text
 * views, sections and model slots are package-private fields that stay null until buildView or
 * other package code sets them.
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

public class AdCardView {
    /**
     * Receives the finished card in buildView's last step.
     */
    ViewGroup parent;
    AdClickListener listener;
    private LinearLayout rootLayout;
    private LinearLayout headerRow;
    /**
     * Header label on the left half of headerRow.
     */
    TextView headerTitle;
    /**
     * Right-aligned label that shares headerRow equally with headerTitle.
     */
    TextView headerMore;
    private LinearLayout imageRow;
    LinearLayout textColumn;
    TextView bookName;
    TextView bookAuthor;
    TextView bookBrief;
    LinearLayout section1;
    private LinearLayout section1TitleRow;
    TextView title1;
    TextView author1;
    TextView status1;
    TextView brief1;
    LinearLayout section2;
    private LinearLayout section2TitleRow;
    TextView title2;
    TextView author2;
    TextView status2;
    TextView brief2;
    LinearLayout section3;
    private LinearLayout section3TitleRow;
    TextView title3;
    TextView author3;
    TextView status3;
    TextView brief3;
    /**
     * Cover image at the left of imageRow.
     */
    ImageView coverImage;
    /**
     * Model slots for the card; neither the constructor nor buildView assigns them.
     */
    ADModel firstModel;
    ADModel secondModel;
    ADModel thirdModel;
    ADModel fourthModel;
    /**
     * DetailHandler created with this card in the constructor.
     */
    Handler updateHandler;
    private Activity activity;

    public AdCardView(Activity activity, ViewGroup group, String channel, AdClickListener listener) {
        updateHandler = new DetailHandler(this);
        this.listener = listener;
        this.parent = group;
        this.activity = activity;
        // Started after every field above is assigned, so the loader thread begins with the
        // listener, parent and activity in place.
        new Thread(new FourItemDetailLoadTask(this, activity, channel)).start();
    }

    /**
     * Builds the whole tree while detached and attaches it once at the end; each call creates a
     * fresh tree, so calling it twice leaves two cards in parent.
     */
    final void buildView() {
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // Root fills the parent, centered, with 20 px side margins and 10 px top and bottom
        // margins; layout margins are in pixels, not dp.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        rootParams.leftMargin = 20;
        rootParams.rightMargin = 20;
        rootParams.topMargin = 10;
        rootParams.bottomMargin = 10;
        rootLayout.setLayoutParams(rootParams);

        // ARGB with alpha 0x1f, about 12% black, used for both the card border and the separator
        // lines.
        int borderColor = Color.parseColor("#1f000000");
        // White fill with 5 px rounded corners and a 2 px border in that faint black, applied as
        // the whole card's background.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(5);
        gradientDrawable.setStroke(2, borderColor);
        rootLayout.setBackgroundDrawable(gradientDrawable);

        headerRow = new LinearLayout(activity);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        // Header row has a fixed height of 100 px, whatever the screen density.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 100);
        headerRow.setLayoutParams(headerParams);

        headerTitle = new TextView(activity);
        headerTitle.setText("重磅热读");
        headerTitle.setTextSize(17);
        // Alpha 0xde, about 87% black, for the header title.
        headerTitle.setTextColor(Color.parseColor("#de000000"));
        // Width 0 with weight 1 on both header labels gives each half of the row's width left
        // after their margins, for example about 535 px each of a 1080 px row less the two 10 px
        // margins.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        titleParams.gravity = Gravity.CENTER;
        titleParams.leftMargin = 10;
        headerTitle.setLayoutParams(titleParams);
        headerRow.addView(headerTitle);

        headerMore = new TextView(activity);
        headerMore.setText("查看更多");
        LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        moreParams.gravity = Gravity.CENTER;
        moreParams.rightMargin = 10;
        headerMore.setLayoutParams(moreParams);
        // Alpha 0x8a, about 54% black: the muted tone also used for the author and brief text.
        headerMore.setTextColor(Color.parseColor("#8a000000"));
        // Right gravity puts the text at the right edge of its half of the row.
        headerMore.setGravity(Gravity.RIGHT);
        headerRow.addView(headerMore);

        imageRow = new LinearLayout(activity);
        imageRow.setOrientation(LinearLayout.HORIZONTAL);
        // Height is DeviceUtils.getContentWidth plus 24 px; weight 17 is the only weight among
        // rootLayout's children, so this row alone takes any spare height, or gives up height when
        // the content overflows.
        LinearLayout.LayoutParams imageRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.getContentWidth(activity) + 24, 17f);
        imageRow.setLayoutParams(imageRowParams);

        coverImage = new ImageView(activity);
        // Cover width is half the screen width plus 5 px: a 1080 px screen gives 545 px before
        // weights apply.
        LinearLayout.LayoutParams _il = new LinearLayout.LayoutParams(
                DeviceUtils.getScreenWidth(activity) / 2 + 5,
                LinearLayout.LayoutParams.MATCH_PARENT, 3f);
        // A 20 px left inset and 12 px top and bottom insets keep the cover off imageRow's edges.
        _il.leftMargin = 20;
        _il.topMargin = 12;
        _il.bottomMargin = 12;
        // FIT_XY stretches the bitmap to the view's bounds, ignoring its aspect ratio.
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        coverImage.setLayoutParams(_il);
        imageRow.addView(coverImage);

        textColumn = new LinearLayout(activity);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        // With coverImage at weight 3 and this column at weight 4, the width left over or missing
        // after their measured widths is split 3:4 between them.
        LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 4f);
        textColumn.setLayoutParams(colParams);

        // bookName, bookAuthor and bookBrief stack vertically in textColumn with a 12 px left
        // inset; only bookBrief gets a right margin and an 18 px gap above.
        bookName = new TextView(activity);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.leftMargin = 12;
        nameParams.topMargin = 12;
        bookName.setLayoutParams(nameParams);
        bookName.setTextSize(15);
        // setLines(1) fixes the label at exactly one line's height, whatever the text length.
        bookName.setLines(1);
        bookName.setText("BookName");
        bookName.setTextColor(Color.BLACK);
        textColumn.addView(bookName);

        bookAuthor = new TextView(activity);
        LinearLayout.LayoutParams authorParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        authorParams.leftMargin = 12;
        bookAuthor.setLayoutParams(authorParams);
        bookAuthor.setTextSize(13);
        bookAuthor.setLines(1);
        bookAuthor.setText("bookAuthor");
        bookAuthor.setTextColor(Color.parseColor("#8a000000"));
        textColumn.addView(bookAuthor);

        bookBrief = new TextView(activity);
        LinearLayout.LayoutParams briefParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        briefParams.leftMargin = 12;
        briefParams.rightMargin = 12;
        briefParams.topMargin = 18;
        bookBrief.setLayoutParams(briefParams);
        bookBrief.setTextSize(13);
        // Four fixed lines keep the column's height the same for short and long briefs.
        bookBrief.setLines(4);
        bookBrief.setText("bookBrief");
        bookBrief.setTextColor(Color.parseColor("#8a000000"));
        textColumn.addView(bookBrief);

        imageRow.addView(textColumn);

        // Each section is a vertical block: a row of title, author and status, then the brief,
        // then a 1 px separator.
        section1 = new LinearLayout(activity);
        section1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams s1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        s1Params.leftMargin = 12;
        s1Params.rightMargin = 12;
        s1Params.topMargin = 15;
        // Margins in a LinearLayout do not collapse, so this 15 px bottom plus the next section's
        // 15 px top leaves 30 px between sections.
        s1Params.bottomMargin = 15;
        section1.setLayoutParams(s1Params);

        // Horizontal, so title, author and status sit side by side in the order they are added.
        section1TitleRow = new LinearLayout(activity);
        section1TitleRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams s1tParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        section1TitleRow.setLayoutParams(s1tParams);

        title1 = new TextView(activity);
        LinearLayout.LayoutParams t1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        t1Params.leftMargin = 12;
        t1Params.bottomMargin = 12;
        title1.setLayoutParams(t1Params);
        // Titles use 16 sp text, larger than the 14 sp author, status and brief; setTextSize with
        // a plain number takes sp units.
        title1.setTextSize(16);
        title1.setLines(1);
        title1.setText("女总裁的王牌高手");
        title1.setTextColor(Color.BLACK);
        section1TitleRow.addView(title1);

        author1 = new TextView(activity);
        LinearLayout.LayoutParams a1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        a1Params.leftMargin = 12;
        a1Params.bottomMargin = 12;
        author1.setLayoutParams(a1Params);
        author1.setTextSize(14);
        author1.setLines(1);
        author1.setText("莫言");
        author1.setTextColor(Color.BLACK);
        section1TitleRow.addView(author1);

        status1 = new TextView(activity);
        LinearLayout.LayoutParams st1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // status1 has no left margin, so it follows author1 directly in the row.
        st1Params.bottomMargin = 20;
        status1.setLayoutParams(st1Params);
        status1.setTextSize(14);
        status1.setLines(1);
        status1.setText("／连载");
        // Fully opaque (alpha 0xff), which sets the status apart from the black title and author.
        status1.setTextColor(Color.parseColor("#ff0196aa"));
        section1TitleRow.addView(status1);

        section1.addView(section1TitleRow);

        brief1 = new TextView(activity);
        LinearLayout.LayoutParams b1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 20 px gap below the brief, before the separator line.
        b1Params.bottomMargin = 20;
        b1Params.leftMargin = 12;
        brief1.setLayoutParams(b1Params);
        brief1.setTextSize(14);
        brief1.setLines(1);
        brief1.setText("txtbrief1   txtbrief1   txtbrief1");
        brief1.setTextColor(Color.parseColor("#8a000000"));
        section1.addView(brief1);

        // A 1 px full-width line in the same faint black as the card border closes the section.
        View sep1 = new View(activity);
        sep1.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        sep1.setBackgroundColor(Color.parseColor("#1f000000"));
        section1.addView(sep1);

        // section2 repeats section1's structure and spacing with its own views and LayoutParams
        // objects.
        section2 = new LinearLayout(activity);
        section2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams s2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        s2Params.leftMargin = 12;
        s2Params.rightMargin = 12;
        s2Params.topMargin = 15;
        s2Params.bottomMargin = 15;
        section2.setLayoutParams(s2Params);

        section2TitleRow = new LinearLayout(activity);
        section2TitleRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams s2tParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        section2TitleRow.setLayoutParams(s2tParams);

        title2 = new TextView(activity);
        LinearLayout.LayoutParams t2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        t2Params.leftMargin = 12;
        t2Params.bottomMargin = 12;
        title2.setLayoutParams(t2Params);
        title2.setTextSize(16);
        title2.setLines(1);
        title2.setText("女总裁的王牌高手2");
        title2.setTextColor(Color.BLACK);
        section2TitleRow.addView(title2);

        author2 = new TextView(activity);
        LinearLayout.LayoutParams a2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        a2Params.leftMargin = 12;
        a2Params.bottomMargin = 12;
        author2.setLayoutParams(a2Params);
        author2.setTextSize(14);
        author2.setLines(1);
        author2.setText("莫言2");
        author2.setTextColor(Color.BLACK);
        section2TitleRow.addView(author2);

        status2 = new TextView(activity);
        LinearLayout.LayoutParams st2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        st2Params.bottomMargin = 20;
        status2.setLayoutParams(st2Params);
        status2.setTextSize(14);
        status2.setLines(1);
        status2.setText("／连载2");
        status2.setTextColor(Color.parseColor("#ff0196aa"));
        section2TitleRow.addView(status2);

        section2.addView(section2TitleRow);

        brief2 = new TextView(activity);
        LinearLayout.LayoutParams b2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        b2Params.bottomMargin = 20;
        b2Params.leftMargin = 12;
        brief2.setLayoutParams(b2Params);
        brief2.setTextSize(14);
        brief2.setLines(1);
        brief2.setText("txtbrief22222222");
        brief2.setTextColor(Color.parseColor("#8a000000"));
        section2.addView(brief2);

        View sep2 = new View(activity);
        sep2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        sep2.setBackgroundColor(Color.parseColor("#1f000000"));
        section2.addView(sep2);

        // section3 follows the same pattern but ends with its brief, with no separator after it.
        section3 = new LinearLayout(activity);
        section3.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams s3Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        s3Params.leftMargin = 12;
        s3Params.rightMargin = 12;
        s3Params.topMargin = 15;
        s3Params.bottomMargin = 15;
        section3.setLayoutParams(s3Params);

        section3TitleRow = new LinearLayout(activity);
        section3TitleRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams s3tParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        section3TitleRow.setLayoutParams(s3tParams);

        title3 = new TextView(activity);
        LinearLayout.LayoutParams t3Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        t3Params.leftMargin = 12;
        t3Params.bottomMargin = 12;
        title3.setLayoutParams(t3Params);
        title3.setTextSize(16);
        title3.setLines(1);
        title3.setText("女总裁的王牌高手3");
        title3.setTextColor(Color.BLACK);
        section3TitleRow.addView(title3);

        author3 = new TextView(activity);
        LinearLayout.LayoutParams a3Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        a3Params.leftMargin = 12;
        a3Params.bottomMargin = 12;
        author3.setLayoutParams(a3Params);
        author3.setTextSize(14);
        author3.setLines(1);
        author3.setText("莫言3");
        author3.setTextColor(Color.BLACK);
        section3TitleRow.addView(author3);

        status3 = new TextView(activity);
        LinearLayout.LayoutParams st3Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        st3Params.bottomMargin = 20;
        status3.setLayoutParams(st3Params);
        status3.setTextSize(14);
        status3.setLines(1);
        status3.setText("／连载3");
        status3.setTextColor(Color.parseColor("#ff0196aa"));
        section3TitleRow.addView(status3);

        section3.addView(section3TitleRow);

        brief3 = new TextView(activity);
        LinearLayout.LayoutParams b3Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        b3Params.bottomMargin = 20;
        b3Params.leftMargin = 12;
        brief3.setLayoutParams(b3Params);
        brief3.setTextSize(14);
        brief3.setLines(1);
        brief3.setText("txtbrief333333");
        brief3.setTextColor(Color.parseColor("#8a000000"));
        section3.addView(brief3);

        // Add order is top-to-bottom order: header, cover row, then the three sections.
        rootLayout.addView(headerRow);
        rootLayout.addView(imageRow);
        rootLayout.addView(section1);
        rootLayout.addView(section2);
        rootLayout.addView(section3);

        // Attached only after the whole tree is built, in one addView on parent.
        parent.addView(rootLayout);
    }
}
