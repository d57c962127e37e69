/*
 * Shows second-level comments as a vertical stack of rows, each inflated from item_second_comment,
 * with a nickname header, a content line and a formatted time. setComments stores the list, and
 * refreshComments rebuilds rows up to limit, or every row when expanded. updateMoreView then puts
 * a "more" TextView last, whose count comes from setTotalCount. addMoreComments grows the same
 * list and appends rows without a rebuild. Taps and long presses go to the PlaybackControlListener
 * with the position from setListener and the row's index; ignoreClick, set by a long press, makes
 * the next click handler that runs skip the listener.
 */
package com.aldatro.bus.sns.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.base.ThemeHelper;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.TimeUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.SecondaryCommentBean;
import com.aldatro.bus.sns.dynamic.CenteredImageSpan;
import com.aldatro.bus.sns.dynamic.NoUnderlineLinkSpan;
import com.aldatro.bus.sns.ui.listener.PlaybackControlListener;

import java.util.List;

public class SecondaryCommentDetailView extends LinearLayout {
    private Context context;
    private List<SecondaryCommentBean> comments;
    private CommentClickListener clickListener;//点击每一条评论的监听事件
    /**
     * Set to true by the long-press handler; the first click handler that runs afterwards only
     * clears it and does not call the listener.
     */
    private boolean ignoreClick;//是否忽视点击事件

    private final int defaultLimit = 4; //默认展示几条评论
    private final int expandedLimit = 14; //展开后展示几条评论
    /**
     * Starts at defaultLimit and is raised to expandedLimit by the first tap on moreView; a value
     * above defaultLimit is how that tap handler knows local expansion already happened.
     */
    private int limit = defaultLimit;
    /**
     * Set only through setTotalCount and independent of comments.size(); it is used only for the
     * number in the more label.
     */
    private int totalCount;
    private boolean expanded;
    private TextView moreView;
    private View.OnLongClickListener longClickListener;
    private PlaybackControlListener listener;
    private int position = -1;//记录自己所在的位置

    public SecondaryCommentDetailView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        init();
    }

    public SecondaryCommentDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        init();
    }

    public SecondaryCommentDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Null or empty data returns before removeAllViews, so the rows already shown stay in
        // place.
        if (comments == null || comments.size() == 0) {
            return;
        }
        removeAllViews();
        int totalNum = comments.size();
        // With 10 comments, expanded false and limit 4, shown and count are both 4; with 3
        // comments count is 3; when expanded, every stored comment is rendered.
        int shown = expanded ? totalNum : limit;
        int count = totalNum > shown ? shown : totalNum;
        SecondaryCommentBean commentBean = null;
        for (int i = 0; i < count; i++) {
            commentBean = comments.get(i);
            // A skipped bean still advances i, so row indices keep matching list indices even when
            // some rows are missing.
            if (commentBean == null || TextUtils.isEmpty(commentBean.getNickname())) {
                continue;
            }
            addView(createCommentView(i, commentBean));
        }
        // Called after the rows are added so the more label ends up below them.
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
        // Appended rows get indices matching their position in this.comments, so callbacks for
        // them carry list indices.
        int offset = this.comments.size() - comments.size();
        // Example: the list held 4 items and 3 are appended; addMoreComments has already added
        // them, so this.comments has 7, offset is 4 and the rows get indices 4, 5 and 6. Unlike
        // refreshComments, these beans are not filtered by nickname.
        for (int i = 0; i < comments.size(); i++) {
            commentBean = comments.get(i);
            addView(createCommentView(offset + i, commentBean));
        }
        updateMoreView();
    }

    /**
     * 创建一条二级评论
     *
     * @param bean 单条二级评论的评论内容
     */
    private View createCommentView(final int index, SecondaryCommentBean bean) {
        String nickName = bean.getNickname();
        String toNickName = bean.getTo_user_nickname();
        String content = bean.getContent();
        String create_time = bean.getCreate_time();
        int comma_color = ThemeHelper.resolveColorAttr(context, R.attr.t_5);
        int sub_color = ThemeHelper.resolveColorAttr(context, R.attr.t_2);
        int top_margin = DensityUtils.dip2px(context, 2.0F);
        int item_padding = DensityUtils.dip2px(context, 6.0F);

        // With a null parent, the layout_* attributes of the XML root are not applied, and addView
        // gives the row LinearLayout's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_second_comment, null);
        TextView from = (TextView) view.findViewById(R.id.comment_second_from);
        TextView copy = (TextView) view.findViewById(R.id.comment_second_time);
        TextView content1 = (TextView) view.findViewById(R.id.comment_second_content);
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(nickName)) {
            builder.append(nickName);
        }
        if (1 == bean.getIs_lz()) {
            builder.append(" ");
            builder.append("作者");
        }
        if (!TextUtils.isEmpty(toNickName)) {
            builder.append(" 回复 ");
            builder.append(toNickName);
            if (1 == bean.getTo_user_is_lz()) {
                builder.append(" ");
                builder.append("作者");
            }
        }
        builder.append(" ");
        String target = builder.toString();

        SpannableString ss = new SpannableString(target);
        int start = 0, end = 0;
        if (!TextUtils.isEmpty(nickName)) {
            start = 0;
            end = nickName.length();
            // The span captures index so the listener knows the row; the third argument is true
            // for the first nickname and false for the reply target.
            ss.setSpan(new NoUnderlineLinkSpan() {
                @Override
                public void onClick(View widget) {
                    if (ignoreClick) {
                        ignoreClick = false;
                    } else {
                        listener.onBufferUpdate(position, index, true);
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(comma_color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Sets the background colour that the pressed link shows on the from view.
            from.setHighlightColor(getResources().getColor(R.color.b_6));
            if (1 == bean.getIs_lz()) {
                // The CenteredImageSpan covers exactly the 作者 characters; the start skips the
                // single space that was appended after the nickname.
                start = end + " ".length();
                end = start + "作者".length();
                ss.setSpan(new CenteredImageSpan(context, R.drawable.ksc_siji), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // start now points at the space that begins " 回复 ", right after the nickname or its
            // marker.
            start = end;
        }

        if (!TextUtils.isEmpty(toNickName)) {
            // " 回复 " is 4 characters. Example: "Ann 回复 Bo " colours 3–7 with sub_color and makes
            // 7–9 the target link.
            end = start + " 回复 ".length();
            ss.setSpan(new ForegroundColorSpan(sub_color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
                end = start + "作者".length();
                ss.setSpan(new CenteredImageSpan(context, R.drawable.ksc_siji), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        // Both the content view and the whole row forward taps to onSizeChanged; when content is
        // empty, neither gets a click listener.
        if(!TextUtils.isEmpty(content)){
            content1.setText(content);
            content1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ignoreClick) {
                        ignoreClick = false;
                    } else {
                        listener.onSizeChanged(position, index);
                    }
                }
            });
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ignoreClick) {
                        ignoreClick = false;
                    } else {
                        listener.onSizeChanged(position, index);
                    }
                }
            });
        }
        // create_time is parsed as a long; if parsing or formatting throws, the time view is set
        // to an empty string.
        if (!TextUtils.isEmpty(create_time)) {
            String time = "";
            try {
                time = TimeUtils.formatTime(Long.parseLong(create_time));
            } catch (Exception e) {
            }
            copy.setText(time);
        }
        // LinkMovementMethod routes touches on the text to the spans' onClick.
        from.setMovementMethod(new LinkMovementMethod());
        from.setText(ss);
        view.setOnLongClickListener(longClickListener);
        // The long-press handler unboxes this tag to get the row index.
        view.setTag(R.id.tag_first, index);
        return view;
    }

    /**
     * 当只展示几条评论时，需要展示有多少条回复
     */
    private void updateMoreView() {
        // The label is rebuilt from scratch on every call. It appears only when collapsed, when
        // the local list holds at least limit items, and when totalCount exceeds limit. Example:
        // limit 4, 6 local items and totalCount 20 give a label for 16 more; a totalCount never
        // set stays 0 and gives no label.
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
                // The first tap expands locally to 14 rows; any later tap goes to
                // onFullScreenChange instead.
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
        if (comments == null || comments.size() == 0) {
            return;
        }
        // Null or empty input keeps the previous list and rows. The list is kept by reference, so
        // addMoreComments appends into the caller's list.
        removeAllViews();
        this.comments = comments;
        refreshComments();
    }

    /**
     * 添加评论数据，这部分数据是为了要展示的比较多，使用当前组件展示的，所以当展示的比较少的时候请勿调用该方法，会造成异常
     *
     * @param comments 需要追加的评论数据
     */
    public void addMoreComments(List<SecondaryCommentBean> comments) {
        // Empty input only replaces the label text with a fixed string. Otherwise the beans are
        // added to the stored list first, because appendComments works out row indices from its
        // new size.
        if (comments == null || comments.size() == 0) {//当没有追加的评论时，更新更多的提示文字
            moreView.setText("更多14条评论");
            return;
        }
        this.comments.addAll(comments);
        appendComments(comments);
    }

    /**
     * 设置总共有多少的评论
     *
     * @param totalCount 总共的评论
     */
    public void setTotalCount(int totalCount) {
        // This only affects the more label, and it can be called before setComments, since
        // updateMoreView returns while comments is null.
        this.totalCount = totalCount;
        updateMoreView();
    }

    /**
     * 最大化刷新界面
     */
    public void setExpanded(boolean ex) {
        // true renders every stored comment with no label; false returns to showing limit rows.
        expanded = ex;
        refreshComments();
    }

    /**
     * 设置点击事件的
     */
    public void setListener(PlaybackControlListener listener, int position) {
        // The click handlers read listener and position from these fields when a tap happens.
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
                // The tag is always set in createCommentView. ignoreClick is set only when a
                // listener exists, and returning true consumes the long press either way.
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
            // Falls back to row 0 when the view has no tag, then chooses the callback by view id:
            // the nickname view calls onBufferUpdate with true, and the content view calls
            // onSizeChanged.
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
