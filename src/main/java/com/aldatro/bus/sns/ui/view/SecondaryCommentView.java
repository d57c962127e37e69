/*
 * Renders second-level comments as a vertical stack of single TextViews built in code, each
 * holding the name header, a "： " separator and the content as one spannable line. setComments
 * stores the list, and refreshComments rebuilds rows up to limit, or every row when expanded. A
 * trailing more label, sized from setTotalCount, is then rebuilt by updateMoreView.
 * addMoreComments extends the stored list and appends rows in place. Span taps and long presses go
 * to the PlaybackControlListener with the position from setListener and the row index; a long
 * press sets ignoreClick so the next span click only clears it.
 */
package com.aldatro.bus.sns.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.base.ThemeHelper;
import com.evvenix.utils.DensityUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.SecondaryCommentBean;
import com.aldatro.bus.sns.dynamic.CenteredImageSpan;
import com.aldatro.bus.sns.dynamic.NoUnderlineLinkSpan;
import com.aldatro.bus.sns.ui.listener.PlaybackControlListener;

import java.util.List;

public class SecondaryCommentView extends LinearLayout {
    private Context context;
    private List<SecondaryCommentBean> comments;
    private CommentClickListener clickListener;//点击每一条评论的监听事件
    /**
     * Set to true by a long press; the next span onClick resets it instead of calling the
     * listener.
     */
    private boolean ignoreClick;

    private final int defaultLimit = 4; //默认展示几条评论
    private final int expandedLimit = 14; //展开后展示几条评论
    /**
     * defaultLimit until the first tap on the more label raises it to expandedLimit; the tap
     * handler compares against defaultLimit to decide what a later tap does.
     */
    private int limit = defaultLimit;
    /**
     * Only the more label's count uses it; it is not compared with the stored list except through
     * limit.
     */
    private int totalCount;
    private boolean expanded;
    private TextView moreView;
    private OnLongClickListener longClickListener;
    private PlaybackControlListener listener;
    /**
     * The first argument of every listener callback; it stays -1 until setListener is called.
     */
    private int position = -1;

    public SecondaryCommentView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        init();
    }

    public SecondaryCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        init();
    }

    public SecondaryCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        init();
    }

    private void init() {
        initLongClickListener();
    }

    /**
     * 当获取到评论数据之后，刷新当前UI
     */
    private void refreshComments() {
        // Returns before removeAllViews, so empty or unset data leaves the current rows on screen.
        if (comments == null || comments.size() == 0) {
            return;
        }
        removeAllViews();
        int totalNum = comments.size();
        // Example: 9 comments with limit 4 give count 4; 2 comments give count 2; expanded renders
        // all 9.
        int shown = limit;
        if (expanded) {
            shown = totalNum;
        }
        int count = totalNum > shown ? shown : totalNum;
        SecondaryCommentBean commentBean = null;
        for (int i = 0; i < count; i++) {
            commentBean = comments.get(i);
            // Skipping a bean does not renumber later rows, so each row's index is still its
            // position in comments.
            if (commentBean == null || TextUtils.isEmpty(commentBean.getNickname())) {
                continue;
            }
            addView(createCommentView(i, commentBean));
        }
        updateMoreView();
    }

    /**
     * 向目前评论中添加评论
     *
     * @param comments 评论数据
     */
    private void appendComments(List<SecondaryCommentBean> comments) {
        if (comments == null || comments.size() == 0) {
            return;
        }
        if (!expanded) {
            removeView(moreView);
        }
        SecondaryCommentBean commentBean = null;
        for (int i = 0; i < comments.size(); i++) {
            commentBean = comments.get(i);
            // The new beans are already in this.comments, so the first one gets index oldSize;
            // e.g. 5 + 2 appended gives indices 5 and 6.
            addView(createCommentView(this.comments.size() - comments.size() + i, commentBean));
        }
        updateMoreView();
    }

    /**
     * 创建一条二级评论
     *
     * @param bean 单条二级评论的评论内容
     */
    private TextView createCommentView(final int index, SecondaryCommentBean bean) {
        String nickName = bean.getNickname();
        String toNickName = bean.getTo_user_nickname();
        String content = bean.getContent();
        // comma_color colours the names; sub_color is the base text colour and also colours the
        // separator and content.
        int comma_color = ThemeHelper.resolveColorAttr(context, R.attr.t_5);
        int sub_color = ThemeHelper.resolveColorAttr(context, R.attr.t_6);
        // Rows have no top margin and 1dp vertical padding, and span the full width.
        int top_margin = DensityUtils.dip2px(context, 0.0F);
        int item_padding = DensityUtils.dip2px(context, 1.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, top_margin, 0, 0);
        TextView textView = new TextView(context);
        // Tagged before anything else so the shared long-press handler can read the row index.
        textView.setTag(R.id.tag_first, index);
        textView.setTextColor(sub_color);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLineSpacing(0.0F, 1.4F);
        textView.setLayoutParams(params);
        textView.setPadding(0, item_padding, 0, item_padding);
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(nickName)) {
            builder.append(nickName);
        }
        if (1 == bean.getIs_lz()) {
            builder.append(" ");
            builder.append("司机司机");
        }
        if (!TextUtils.isEmpty(toNickName)) {
            builder.append(" 回复 ");
            builder.append(toNickName);
            if (1 == bean.getTo_user_is_lz()) {
                builder.append(" ");
                builder.append("司机司机");
            }
        }
        // The separator is appended even when content is empty, so every row ends with "： ".
        builder.append("： ");
        if (!TextUtils.isEmpty(content)) {
            builder.append(content);
        }
        String target = builder.toString();

        SpannableString ss = new SpannableString(target);
        int start = 0, end = 0;
        if (!TextUtils.isEmpty(nickName)) {
            start = 0;
            end = nickName.length();
            ss.setSpan(new NoUnderlineLinkSpan() {
                @Override
                public void onClick(View widget) {
                    if (ignoreClick) {
                        ignoreClick = false;
                    } else {
                        // true marks the first nickname and false the reply target; index
                        // identifies the row.
                        listener.onBufferUpdate(position, index, true);
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(comma_color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Sets the background colour shown behind a pressed link.
            textView.setHighlightColor(getResources().getColor(R.color.b_6));
            if (1 == bean.getIs_lz()) {
                // Skips the space after the nickname; the image span covers the four marker
                // characters.
                start = end + " ".length();
                end = start + "司机司机".length();
                ss.setSpan(new CenteredImageSpan(context, R.drawable.ksc_siji), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // start is now at the space that opens " 回复 ".
            start = end;
        }

        if (!TextUtils.isEmpty(toNickName)) {
            // The 4-character connector is skipped without a span, so it shows in the base colour
            // sub_color.
            end = start + " 回复 ".length();
            start = end;
            end = start + toNickName.length();
            ss.setSpan(new NoUnderlineLinkSpan() {
                @Override
                public void onClick(View widget) {
                    if (ignoreClick) {
                        ignoreClick = false;
                    } else {
                        listener.onBufferUpdate(position, index, false);
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(comma_color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (1 == bean.getTo_user_is_lz()) {
                start = end + " ".length();
                end = start + "司机司机".length();
                ss.setSpan(new CenteredImageSpan(context, R.drawable.ksc_siji), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // start now sits at the "： " separator.
            start = end;
        }

        if (!TextUtils.isEmpty(content)) {
            end = start + "： ".length();
            // The tap area runs from the separator through the end of the content; with the
            // earlier example that is 14–18.
            ss.setSpan(new NoUnderlineLinkSpan() {
                @Override
                public void onClick(View widget) {
                    if (ignoreClick) {
                        ignoreClick = false;
                    } else {
                        listener.onSizeChanged(position, index);
                    }
                }
            }, start, end + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(sub_color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
            end = start + content.length();
            ss.setSpan(new ForegroundColorSpan(sub_color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what delivers touches to the spans' onClick.
        textView.setMovementMethod(new LinkMovementMethod());
        textView.setText(ss);
        textView.setOnLongClickListener(longClickListener);
        return textView;
    }

    /**
     * 当只展示几条评论时，需要展示有多少条回复
     */
    private void updateMoreView() {
        // The label is rebuilt on each call. It is added only when collapsed, with at least limit
        // local items, and when totalCount - limit is positive; e.g. limit 14 and totalCount 30
        // show 16 more.
        if (moreView != null) {//表示需要刷新，先移除之前的
            removeView(moreView);
            moreView = null;
        }
        if (expanded || comments == null) {
            return;
        }
        int totalNum = comments.size();
        if (totalNum == 0 || totalNum < limit) {//如果total小于limit就不需要展示更多了
            return;
        }
        int more = totalCount - limit;
        if (more <= 0) {
            return;
        }
        moreView = new TextView(context);
        final int top_margin = DensityUtils.dip2px(context, 6.0F);
        int c = ThemeHelper.resolveColorAttr(context, R.attr.t_5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, top_margin, 0, 0);
        moreView.setLayoutParams(params);
        moreView.setTextColor(c);
        moreView.setText(String.format(context.getResources().getString(R.string.secondary_comment_more), more));
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap: expand locally to 14 rows. Later taps: hand off to onFullScreenChange
                // with false.
                if (limit > defaultLimit) {
                    //已经展开过，交给监听处理
                    if (listener != null) {
                        listener.onFullScreenChange(position, false);
                    }
                } else {//先在本地展开更多评论
                    limit = expandedLimit;
                    refreshComments();
                }
            }
        });
        addView(moreView);
    }

    /**
     * 设置展示的客户端评论数据
     *
     * @param comments 评论数据
     */
    public void setComments(List<SecondaryCommentBean> comments) {
        // Null or empty input is ignored. The list is kept by reference, so later addMoreComments
        // calls add into the caller's list.
        if (comments == null || comments.size() == 0) {
            return;
        }
        removeAllViews();
        this.comments = comments;
        refreshComments();
    }

    /**
     * 添加评论数据，这部分数据是为了要展示的比较多，使用当前组件展示的，所以当展示的比较少的时候请勿调用该方法
     *
     * @param comments 需要追加的评论数据
     */
    public void addMoreComments(List<SecondaryCommentBean> comments) {
        if (comments == null || comments.size() == 0) {//当没有追加的评论时，更新更多的提示文字
            // Expanded, or with all comments shown, there is no label to update.
            if (moreView != null) {
                moreView.setText("更多14条评论");
            }
            return;
        }
        // The beans are added to the list before appendComments, which derives row indices from
        // the list's new size.
        this.comments.addAll(comments);
        appendComments(comments);
    }

    /**
     * 设置总共有多少的评论
     *
     * @param totalCount 总共的评论
     */
    public void setTotalCount(int totalCount) {
        // This only refreshes the more label; rows are not rebuilt.
        this.totalCount = totalCount;
        updateMoreView();
    }

    /**
     * 最大化刷新界面
     */
    public void setExpanded(boolean ex) {
        // Rebuilds rows: true shows every stored comment without a label, false goes back to limit
        // rows.
        expanded = ex;
        refreshComments();
    }

    /**
     * 设置点击事件的
     */
    public void setListener(PlaybackControlListener listener, int position) {
        // The listener and position are read from these fields when a span is tapped.
        this.listener = listener;
        this.position = position;
        refreshComments();
    }

    /**
     * 当数据重新初始化的时候，需要清理之前所有的view
     */
    public void clearViews() {
        removeAllViews();
    }

    private void initLongClickListener() {
        longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Unboxes the row index tagged in createCommentView. ignoreClick is set only when
                // a listener exists; returning true consumes the long press.
                int pos = (Integer) v.getTag(R.id.tag_first);
                if (listener != null) {
                    listener.onViewLayout(v, position, pos);
                    ignoreClick = true;
                }
                return true;
            }
        };
    }

    /**
     * 评论点击事件
     */
    class CommentClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // A view without a tag counts as row 0; the view id picks onBufferUpdate for the
            // nickname view or onSizeChanged for the content view.
            Object tag = v.getTag(R.id.tag_first);
            int pos = 0;
            if (tag != null) {
                pos = (int) tag;
            }
            int id = v.getId();
            if (id == R.id.comment_second_from) {//点击昵称
                listener.onBufferUpdate(position, pos, true);
            } else if (id == R.id.comment_second_content) {//点击内容
                listener.onSizeChanged(position, pos);
            }
        }
    }

}
