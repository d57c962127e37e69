package com.evvenix.emoji;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.evvenix.AppGlobals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppGlobals.init(app);
    }

    @Test
    public void emojiCodesInATextBecomeImageSpansAndUnknownCodesStayText() {
        String content = "早[微笑][点赞]好[不存在][大笑]";
        SpannableStringBuilder text = EmojiManager.getInstance().parseExpressions(app, content);

        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        // [微笑] from category 1 and [点赞] from sp; the unknown code is passed over, [大笑] is not.
        assertEquals(3, spans.length);
        assertEquals(content.indexOf("[微笑]"), text.getSpanStart(spans[0]));
        assertEquals(content.indexOf("[点赞]"), text.getSpanStart(spans[1]));
        assertEquals(content.indexOf("好"), text.getSpanEnd(spans[1]));
        assertEquals(content.indexOf("[大笑]"), text.getSpanStart(spans[2]));
        assertEquals(content, text.toString());

        assertEquals("早好", EmojiManager.getInstance().stripExpressions(app, "早[微笑]\n好[不存在]"));
        assertEquals(4, EmojiManager.countExpressions(content));
    }

    @Test
    public void loadReadsTheDefaultCategoryIntoOnePaddedPage() {
        EmojiManager.getInstance().load(app);
        EmojiManager.getInstance().load(app);

        // Without user info only category "1" is listed; loading twice does not duplicate it.
        assertEquals(1, EmojiManager.categories.size());
        assertEquals(4, EmojiManager.categories.get(0).getCount());
        assertEquals(1, EmojiManager.categories.get(0).getPages());
        assertEquals(1, EmojiManager.pagedEmojis.size());
        // 4 emoji padded to 20, plus the delete button.
        assertEquals(21, EmojiManager.pagedEmojis.get(0).size());
        // The code map covers the "1" and "sp" lists.
        assertEquals("emoji_smile.png", EmojiManager.emojiCodes.get("[微笑]"));
        assertEquals("sp_heart.png", EmojiManager.emojiCodes.get("[爱心]"));
        // The 16 padding items are also appended to allEmojis.
        assertEquals(20, EmojiManager.allEmojis.size());
    }
}
