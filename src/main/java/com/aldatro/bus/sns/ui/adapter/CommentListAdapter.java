/*
 * Binds a list of first-level comments, one row each, with their replies, an optional section
 * label above the row and an optional "more hot" link below it. The caller supplies the list,
 * listener and hot title through setters, none of which notify the adapter. For each row,
 * onBindViewHolder fills the comment fields and hands replies to bindSecondaryComments and labels
 * to bindSeparators. bindSeparators inflates the ViewStubs on first use and keeps the inflated
 * views on the holder. The row's views are then tagged with their position and given the two
 * shared listeners from the constructor, which map the view id to a PlaybackControlListener
 * callback.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.base.ThemeHelper;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.utils.TextUtil;
import com.evvenix.utils.TimeUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.FirstCommentBean;
import com.aldatro.bus.sns.bean.SecondaryCommentBean;
import com.aldatro.bus.sns.ui.listener.PlaybackControlListener;
import com.aldatro.bus.sns.ui.view.SecondaryCommentView;

import java.util.List;

/**
 * Lists first-level comments with their replies and hot/latest separators.
 */
public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.CommentViewHolder> {

    /**
     * Set from the parent in onCreateViewHolder, so it is null until a holder has been created;
     * binding uses it for image loading and theme colors.
     */
    private Context context;
    /**
     * Stored as given and read directly by getItemCount and onBindViewHolder; a null list yields
     * zero rows.
     */
    private List<FirstCommentBean> comments;
    private PlaybackControlListener listener;
    /**
     * Text for the "more hot" link; when null or empty, bindSeparators falls back to a fixed
     * default label.
     */
    private String hotTitle;

    /**
     * Compared with the bean's type: a value equal to secondaryType (2) shows the excellent icon,
     * and defaultType (0) selects the latest-comments label in bindSeparators.
     */
    private final int secondaryType = 2;
    private final int primaryType = 1;
    private final int defaultType = 0;

    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public CommentListAdapter() {
        initListeners();
    }

    public void setComments(List<FirstCommentBean> comments) {
        this.comments = comments;
    }

    public void setListener(PlaybackControlListener listener) {
        this.listener = listener;
    }

    public void setHotTitle(String title) {
        this.hotTitle = title;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_detail_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // A null entry skips every binding step for this position.
        FirstCommentBean bean = comments.get(position);
        if (bean != null) {
            ImageLoader.getInstance().loadImageWithOptions(context, bean.getAvatar(), holder.avatar, AppConstants.avatarOptions);
            holder.nameText.setText(bean.getNickname());
            holder.countText.setText(TextUtil.formatCount(bean.getLike_count()));
            holder.timeText.setText(TimeUtils.formatTime(bean.getCreate_time()));
            if (secondaryType == bean.getType()) {
                holder.excellentIcon.setVisibility(View.VISIBLE);
            } else {
                holder.excellentIcon.setVisibility(View.GONE);
            }
            holder.contentText.setText(bean.getContent());

            //设置是否已经点过赞
            if (bean.getUser_action() == 1) {
                holder.upButton.setSelected(true);
                holder.upButton.setEnabled(false);
                holder.countText.setTextColor(ThemeHelper.resolveColorAttr(context, R.attr.t_7));
            } else {
                holder.upButton.setSelected(false);
                holder.upButton.setEnabled(true);
                holder.countText.setTextColor(ThemeHelper.resolveColorAttr(context, R.attr.t_1));
            }

            // 绑定二级评论
            bindSecondaryComments(holder, bean, position);

            // 绑定分隔符
            bindSeparators(holder, bean);

            // Holders are recycled across positions, so the tags are rewritten on every bind. The
            // same shared listener objects are reattached each time.
            holder.shareButton.setTag(R.id.tag_first, position);
            holder.avatar.setTag(R.id.tag_first, position);
            holder.nameText.setTag(R.id.tag_first, position);
            holder.contentText.setTag(R.id.tag_first, position);
            holder.upButton.setTag(R.id.tag_first, position);
            holder.timeText.setTag(R.id.tag_first, position);
            holder.rootView.setTag(R.id.tag_first, position);
            holder.userLayout.setTag(R.id.tag_first, position);
            holder.shareButton.setOnClickListener(clickListener);
            holder.avatar.setOnClickListener(clickListener);
            holder.nameText.setOnClickListener(clickListener);
            holder.upButton.setOnClickListener(clickListener);
            holder.timeText.setOnClickListener(clickListener);
            holder.rootView.setOnClickListener(clickListener);
            holder.userLayout.setOnClickListener(clickListener);
            holder.contentText.setOnLongClickListener(longClickListener);
            holder.contentText.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;
        TextView nameText;
        TextView timeText;
        ImageView upButton;
        TextView countText;
        ImageView shareButton;
        ImageView excellentIcon;
        TextView contentText;
        SecondaryCommentView secondComment;
        ViewStub headerStub;
        ViewStub footerStub;
        View rootView;
        View userLayout;
        TextView hotLabel;
        TextView latestLabel;
        View hotView;
        View latestView;

        public CommentViewHolder(View itemView) {
            super(itemView);

            headerStub = (ViewStub) itemView.findViewById(R.id.comment_header_stub);
            footerStub = (ViewStub) itemView.findViewById(R.id.comment_footer_stub);
            secondComment = (SecondaryCommentView) itemView.findViewById(R.id.comment_second);
            avatar = (CircleImageView) itemView.findViewById(R.id.comment_avater);
            nameText = (TextView) itemView.findViewById(R.id.comment_name);
            timeText = (TextView) itemView.findViewById(R.id.comment_time);
            upButton = (ImageView) itemView.findViewById(R.id.comment_up);
            countText = (TextView) itemView.findViewById(R.id.comment_count);
            shareButton = (ImageView) itemView.findViewById(R.id.comment_share);
            excellentIcon = (ImageView) itemView.findViewById(R.id.comment_excellent);
            contentText = (TextView) itemView.findViewById(R.id.comment_first);
            rootView = itemView.findViewById(R.id.comment_first_layout);
            userLayout = itemView.findViewById(R.id.comment_user_layout);
        }
    }

    /**
     * With a non-empty reply list, passes the total child count, listener and position, then the
     * list. Otherwise it calls clearViews, so a recycled holder drops the replies of its previous
     * row.
     */
    private void bindSecondaryComments(CommentViewHolder holder, FirstCommentBean bean, int position){
        List<SecondaryCommentBean> list = bean.getChild_post_list();
        if(list != null && list.size() != 0){
            holder.secondComment.setTotalCount(bean.getChild_post_count());
            holder.secondComment.setListener(listener, position);
            holder.secondComment.setComments(list);

        }else{
            holder.secondComment.clearViews();
        }
    }

    private void bindSeparators(CommentViewHolder holder, final FirstCommentBean bean){
        // Inflates the footer stub the first time it is needed and caches the view and label on
        // the holder; later binds only make the cached view visible again.
        if(bean.isShow_more_hot()){
            // A ViewStub can be inflated only once, so later binds reuse the view stored on the
            // holder.
            if(holder.hotView == null){
                holder.hotView = holder.footerStub.inflate();
                holder.hotLabel = (TextView) holder.hotView.findViewById(R.id.comment_separate_more_hot);
            }else{
                holder.hotView.setVisibility(View.VISIBLE);
            }

            // An empty or null hotTitle falls back to the fixed default text.
            if (TextUtils.isEmpty(hotTitle)) {
                holder.hotLabel.setText("查看更多热评");
            } else {
                holder.hotLabel.setText(hotTitle);
            }

            // A new click listener is set on each bind; it calls onReset on the adapter's
            // listener.
            holder.hotView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onReset();
                }
            });
        }else{
            // When the flag is off, this branch hides the footer stub.
            holder.footerStub.setVisibility(View.GONE);
        }

        if(bean.isShow_latest()){
            // Uses the same lazy, inflate-once caching as the hot footer, here for the header
            // stub.
            if(holder.latestView == null){
                holder.latestView = holder.headerStub.inflate();
                holder.latestLabel = (TextView) holder.latestView.findViewById(R.id.comment_separate_new_lab);
            }else{
                holder.latestView.setVisibility(View.VISIBLE);
            }

            // Type 0 picks the latest-comments label, and any other type picks the hot-comments
            // label.
            if(bean.getType() == defaultType){
                holder.latestLabel.setText("最新评论");
            }else{
                holder.latestLabel.setText("热门评论");
            }
        }else {
            holder.headerStub.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the shared handlers once, before any holder exists, so onBindViewHolder can attach
     * them to every row.
     */
    private void initListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position;
                try {
                    // A missing or non-Integer tag throws and is caught below, and a negative
                    // position returns early; in both cases the click is ignored.
                    position = (int) v.getTag(R.id.tag_first);
                    if (position < 0) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                int id = v.getId();
                // Avatar, name and time go to onSeekTo, share to onStateChanged, up to onProgress,
                // and the row layout, user layout and content text to onCompletion; clicks on any
                // other view id do nothing.
                if (id == R.id.comment_avater || id == R.id.comment_name || id == R.id.comment_time) {
                    listener.onSeekTo(position);
                } else if (id == R.id.comment_share) {
                    listener.onStateChanged(position);
                } else if (id == R.id.comment_up) {
                    listener.onProgress(position);
                } else if (id == R.id.comment_first_layout || id == R.id.comment_user_layout
                        || id == R.id.comment_first) {
                    listener.onCompletion(position);
                }
            }
        };
        longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Reads the position tag set in onBindViewHolder and passes the view and position
                // to onViewAttached, returning true to consume the long press.
                int position = (int) v.getTag(R.id.tag_first);
                listener.onViewAttached(v, position);
                return true;
            }
        };
    }

}
