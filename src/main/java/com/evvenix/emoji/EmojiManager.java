/*
 * Loads emoji categories and their item lists, splits them into picker pages, and turns bracketed
 * tokens such as [ok] in text into image spans. load clears the four shared static collections and
 * fills categories from the emoji config, or a lone "1" category when no user info exists. It then
 * reads each category's lines through AssetCopier, builds EmojiItems and fixed-size pages, and
 * fills emojiCodes from the "1" and "sp" lists. Rendering looks tokens up in the bitmap map from
 * AppGlobals, so only tokens with a bitmap become images; stripping removes every bracketed token,
 * known or not. All collections are static and shared, so load must run before they are read.
 */
package com.evvenix.emoji;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.evvenix.AppGlobals;
import com.evvenix.model.EmojiItem;
import com.evvenix.res.R;
import com.evvenix.utils.AssetCopier;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情管理
 */
public class EmojiManager {

    /**
     * Created on the first getInstance call. The instance holds no fields of its own, since all
     * data lives in the static collections.
     */
    private static EmojiManager instance;

    //表情编码映射
    public static HashMap<String,String> emojiCodes = new HashMap<>();
    // 表情文件原始列表
    public static List<EmojiItem> allEmojis = new ArrayList<>();
    //表情类别列表
    public static List<EmojiCategory> categories = new ArrayList<>();
    //分页表情列表
    public static List<List<EmojiItem>> pagedEmojis = new ArrayList<>();
    //分页显示大小
    private static int pageSize = 20;

    private EmojiManager() {}

    public static EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }
    /**
     * Wraps content in a fresh builder, so the caller's string is untouched and the result carries
     * the spans.
     */
    public SpannableStringBuilder parseExpressions(Context context, String content)
    {
        return replaceExpressions(context, new SpannableStringBuilder(content));
    }
    /* -----------表情字符转换开始------------- */
    /**
     * 表情转换
     */
    public SpannableStringBuilder replaceExpressions(Context context, SpannableStringBuilder spannable) {
        // Matches a [ followed by one or more non-] characters and a ], e.g. [ok] in "a[ok]b" but
        // not []. The case flag changes nothing, as the pattern has no letters.
        Pattern mentionPattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);

        try
        {
            // Spans are set on the passed builder itself, which is also returned. On an exception,
            // the spans set before it stay.
            applyExpressionSpans(context, spannable, mentionPattern, 0, 0);
        }
        catch (Exception e)
        {
            Log.e("dealExpression", e.getMessage());
        }
        return spannable;
    }

    /**
     * 为spannable构造表情副本
     */
    public SpannableStringBuilder buildExpressionSpannable(Context context, Spanned spannable) {
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);

        // Copies first, so the given Spanned gets no new spans and only the copy gets images.
        SpannableStringBuilder copySpannable = new SpannableStringBuilder(spannable);
        try
        {
            applyExpressionSpans(context, copySpannable, pattern, 0, 0);
        }
        catch (Exception e)
        {
            Log.e("dealExpression", e.getMessage());
        }
        return copySpannable;
    }

    /**
     * 为spannable构造表情副本
     */
    public SpannableStringBuilder buildExpressionSpannableCopy(Context context, Spanned spannable) {
        // Same steps as buildExpressionSpannable, returning a new copy.
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);

        SpannableStringBuilder copySpannable = new SpannableStringBuilder(spannable);
        try
        {
            applyExpressionSpans(context, copySpannable, pattern, 0, 0);
        }
        catch (Exception e)
        {
            Log.e("dealExpression", e.getMessage());
        }
        return copySpannable;
    }

    /**
     * 去除字符中的表情代码
     */
    public String stripExpressions(Context context, String content) {
        // Newlines are removed before tokens, e.g. "a\n[x]b" becomes "ab".
        if (content.contains("\n")) {
            content = content.replaceAll("\n", "");
        }
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);

        try
        {
            // On failure, the text with newlines already removed is returned.
            content = removeExpressionMatches(context, content, pattern, 0);
        }
        catch (Exception e)
        {
            Log.e("dealExpression", e.getMessage());
        }
        return content;
    }

    /**
     * The matcher keeps scanning the original text while each match deletes every copy of that
     * token from the result, so "[a]x[b][a]" becomes "x". Whether a bitmap exists for a token
     * plays no part.
     */
    private String removeExpressionMatches(Context context, String spannable, Pattern pattern, int start) throws Exception
    {
        AppGlobals.getInstance().getExpressionBitmaps();
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find())
        {
            spannable = spannable.replace(matcher.group(), "");
        }
        return spannable;
    }

    // 从start位置起只处理第一个已知表情，命中后递归处理其后的内容
    private static void applyExpressionSpans(Context context, SpannableStringBuilder builder, Pattern pattern, int start, int level) throws Exception
    {
        // Fetched afresh at each recursion level. A token counts as known only if this map has a
        // bitmap under the exact bracketed text.
        Map<String, Bitmap> map = AppGlobals.getInstance().getExpressionBitmaps();
        // Each level rescans from index 0 and skips matches before start, so the work grows with
        // the number of known emoji times the text length.
        Matcher matcher = pattern.matcher(builder);
        while (matcher.find())
        {
            String emoji = matcher.group();
            if (matcher.start() < start)
            {
                continue;
            }
            Bitmap bitmap = map.get(emoji);
            if (bitmap != null)
            {
                // Every emoji is drawn as a 24dp square, whatever the bitmap's own size.
                int size = DensityUtils.dip2px(context,  24);
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                drawable.setBounds(0, 0, size, size);
                ImageSpan span = new ImageSpan(drawable);
                int startMatch = matcher.start();
                int endMatch = startMatch + emoji.length();
                // The span covers the whole token, e.g. [ab] at 3 spans 3 to 7, so the token text
                // shows as the image.
                builder.setSpan(span,
                        matcher.start(),
                        endMatch,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Example "[a]x[b]" with both known: this level spans 0-3 and recurses with start
                // 3. The next level skips [a] and spans 4-7, and since 7 equals the length it
                // stops without recursing.
                if (endMatch < builder.length())
                {
                    applyExpressionSpans(context, builder, pattern, endMatch, level + 1);
                }
                // The recursive call has handled everything after this emoji; an unknown token
                // is skipped and the search goes on.
                break;
            }
        }
    }
    /**
     * Counts bracketed tokens whether or not they have a bitmap, e.g. "x[a]y[b]" gives 2. A [ with
     * no closing ] is not counted.
     */
    public static int countExpressions(String text)
    {
        SpannableString spannable = new SpannableString(text);
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(spannable);
        int count = 0;
        while (matcher.find())
            count++;
        return count;
    }

    /**
     * Returns null for null or empty text, and also when opening the asset throws IOException.
     */
    public SpannableString createAssetSpan(Context context, String assetPath, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        AssetManager am = context.getAssets();
        SpannableString ss = null;
        InputStream is = null;

        try {
            is = am.open(assetPath);
            Bitmap bmp = BitmapFactory.decodeStream(is);
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            // Scales to 30dp high, keeping the aspect ratio with integer division: a 60x40 bitmap,
            // where 30dp is 60px, becomes 90x60.
            bmp = Bitmap.createScaledBitmap(bmp, w * DensityUtils.dip2px(context, 30) / h, DensityUtils.dip2px(context, 30), true);
            ImageSpan span = new ImageSpan(context, bmp);
            ss = new SpannableString(text);
            ss.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
        return ss;
    }

    /**
     * Same 30dp scaling as createAssetSpan, applied to a bitmap already in memory. The span covers
     * all of text.
     */
    public SpannableString createBitmapSpan(Context context, Bitmap sourceBitmap, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, w * DensityUtils.dip2px(context, 30) / h, DensityUtils.dip2px(context, 30), true);
        ImageSpan span = new ImageSpan(context, sourceBitmap);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }


    //对外提供方法

    /**
     * 加载
     */
    public void load(Context context) {
        // Clearing first makes a repeat load replace rather than append, since all four
        // collections are static.
        allEmojis.clear();
        pagedEmojis.clear();
        emojiCodes.clear();
        categories.clear();

        // Categories must be filled first: the list reader works per category, and loadEmojiItems
        // pairs list i with categories.get(i).
        loadCategories();
        //解析表情文本
        List<List<String>> emojisFromCategory = AssetCopier.readEmojiLists(context, categories);
        //映射实体类
        loadEmojiItems(emojisFromCategory,context);
        //加载表情
        loadExpressionMap(context);
    }

    /**
     * 加载表情map
     */
    private void loadExpressionMap(Context context){
        // Uses its own fixed categories "1" and "sp", independent of the configured ones in
        // categories.
        List<EmojiCategory> emojiCategorys = new ArrayList<>();

        EmojiCategory info = new EmojiCategory();
        info.setName("1");
        info.setDirname("1");
        emojiCategorys.add(info);
        EmojiCategory superInfo = new EmojiCategory();
        superInfo.setName("sp");
        superInfo.setDirname("sp");
        emojiCategorys.add(superInfo);

        List<List<String>> emojisFromCategory = AssetCopier.readEmojiLists(context, emojiCategorys);
        for (int i = 0; i < emojisFromCategory.size(); i++) {
            List<String> emojiTxtLines = emojisFromCategory.get(i);
            // name, code
            for (String line : emojiTxtLines) {
                // Each line's second field becomes the key and its first field the value, e.g.
                // "a.png,[a]" maps "[a]" to "a.png". Lines without a comma are skipped, and a
                // repeated key keeps the last line.
                String[] pairs = line.split(",");
                if (pairs.length > 1) {
                    String code = pairs[0];
                    emojiCodes.put(pairs[1],code);
                }
            }
        }
    }

    /**
     * 加载表情类别
     */
    private void loadCategories() {
        // Configured categories are used only when user info is non-empty; otherwise the single
        // category "1" is used.
        String userJson = AppGlobals.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(userJson)){
            String json = AppGlobals.getInstance().getEmojiConfig();


            // Each array entry needs name and dirname. A JSONException stops parsing and keeps the
            // categories added before it.
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    EmojiCategory info = new EmojiCategory();
                    info.setName(jsonObject.getString("name"));
                    info.setDirname(jsonObject.getString("dirname"));
                    categories.add(info);
                    Logger.debug("","emoji "+info.getName()+" is added, dirname is "+info.getDirname());
                }
            } catch (JSONException e) {
            }
        }else {
            EmojiCategory info = new EmojiCategory();
            info.setName("1");
            info.setDirname("1");
            categories.add(info);
            Logger.debug("","user info is null");
        }
    }
    /**
     * Builds items from each category's lines and appends them to allEmojis and to the flat
     * pagedEmojis, where a category's pages follow all pages of earlier categories.
     */
    private void loadEmojiItems(List<List<String>> emojisFromCategory, Context context)
    {
        if (emojisFromCategory != null)
        {
            for (int i = 0; i < emojisFromCategory.size(); i++)
            {
                List<String> emojiTxtLines = emojisFromCategory.get(i);
                EmojiCategory category = categories.get(i);
                // name, code
                List<EmojiItem> items = new ArrayList<>();
                try
                {
                    for (String line : emojiTxtLines)
                    {
                        String[] pairs = line.split(",");
                        if (pairs.length > 1)
                        {
                            // Strips the extension, e.g. "smile.png" gives "smile". A first field
                            // with no dot throws, and the catch below then skips the rest of this
                            // category, pages included.
                            String name = pairs[0].substring(0, pairs[0].lastIndexOf("."));
                            // getIdentifier returns 0 when no drawable of that name exists in the
                            // app package.
                            int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                            String fileName = pairs[0];
                            EmojiItem item = new EmojiItem();
                            item.setResourceId(resId);
                            item.setCode(pairs[1]);
                            item.setName(name);
                            item.setFileName(fileName);
                            allEmojis.add(item);
                            items.add(item);					}
                    }
                    // Integer division runs first, so for n lines (comma-less ones included) this
                    // is n/20 + 1: 0 gives 1 page, 19 gives 1, 20 gives 2, 25 gives 2.
                    int pageCount = (int) Math.ceil(emojiTxtLines.size() / pageSize + 0.1);
                    category.setCount(emojiTxtLines.size());
                    category.setPages(pageCount);
                    for (int j = 0; j < pageCount; j++)
                    {
                        List<EmojiItem> emojisPaged = pageEmojis(j,items);
                        pagedEmojis.add(emojisPaged);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Returns page i of emojis: up to pageSize real items, then blank EmojiItems up to pageSize,
     * then one face_del_icon item.
     */
    private List<EmojiItem> pageEmojis(int i,List<EmojiItem> emojis)
    {
        int start = i * pageSize;
        int end = start + pageSize;
        // Clamps the end to the list size, e.g. page 1 of 25 items covers 20 to 25.
        end = end > emojis.size() ? emojis.size() : end;
        List<EmojiItem> pagedItems = new ArrayList<EmojiItem>();
        pagedItems.addAll(emojis.subList(start, end));
        // Each blank added to the page has a separate blank twin appended to allEmojis, so
        // allEmojis also grows by the padding count.
        if (pagedItems.size() < pageSize)
        {
            for (int j = pagedItems.size();j < pageSize;j++)
            {
                pagedItems.add(new EmojiItem());
                EmojiItem item = new EmojiItem();
                allEmojis.add(item);
            }

        }
        // After padding, the size always equals pageSize, so every page ends with this item and
        // holds pageSize + 1 entries, 21 by default.
        if (pagedItems.size() == pageSize)
        {
            EmojiItem item = new EmojiItem();
            item.setResourceId(R.drawable.face_del_icon);

            pagedItems.add(item);

        }

        return pagedItems;
    }
}
