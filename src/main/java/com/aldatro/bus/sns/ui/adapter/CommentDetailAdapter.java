/*
 * Renders exactly one row: a single first-level comment with its replies expanded beneath it, or
 * an empty-state block when it has no replies. setComment only stores the bean and does not notify
 * the adapter, so a rebind needs a separate notify call. The row's child views carry the adapter
 * position under tag_first. Two shared listeners, built in the constructor, read that tag and the
 * view id to choose which PlaybackControlListener callback to fire. The Context is captured in
 * onCreateViewHolder and reused while binding.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.base.ThemeHelper;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.TextUtil;
import com.evvenix.utils.TimeUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.FirstCommentBean;
import com.aldatro.bus.sns.bean.SecondaryCommentBean;
import com.aldatro.bus.sns.ui.listener.PlaybackControlListener;
import com.aldatro.bus.sns.ui.view.SecondaryCommentDetailView;

import java.util.List;

/**
 * Shows a single first-level comment together with its replies.
 */
public class CommentDetailAdapter extends RecyclerView.Adapter<CommentDetailAdapter.DetailViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder and used by onBindViewHolder for image loading,
     * theme colors, resources and dp conversion, so it stays null until the first holder is
     * created.
     */
    private Context context;
    /**
     * Target of every click and long-click callback, and also handed to the reply view; both
     * handlers check it for null before calling it.
     */
    private PlaybackControlListener listener;
    private final int viewType = 2;

    /**
     * Built once by initListeners in the constructor, so they exist before DetailViewHolder
     * attaches them to its views.
     */
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    /**
     * The one comment shown; while null, onBindViewHolder leaves the row unbound.
     */
    private FirstCommentBean comment;

    public CommentDetailAdapter(PlaybackControlListener listener) {
        this.listener = listener;

        // Must run in the constructor because the holder constructor reads clickListener and
        // longClickListener; created any later, the views would receive null listeners.
        initListeners();
    }

    public void setComment(FirstCommentBean comment) {
        this.comment = comment;
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment_detail, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        if (comment != null) {
            // The shared listeners read this tag to learn which row was touched; since
            // getItemCount returns 1, the position is 0 here.
            holder.avatar.setTag(R.id.tag_first, position);
            holder.nameText.setTag(R.id.tag_first, position);
            holder.upButton.setTag(R.id.tag_first, position);
            holder.shareButton.setTag(R.id.tag_first, position);
            holder.contentText.setTag(R.id.tag_first, position);
            holder.timeText.setTag(R.id.tag_first, position);
            holder.firstLayout.setTag(R.id.tag_first, position);
            holder.userLayout.setTag(R.id.tag_first, position);

            ImageLoader.getInstance().loadImageWithOptions(context, comment.getAvatar(), holder.avatar, AppConstants.avatarOptions);
            holder.nameText.setText(comment.getNickname());
            // An Is_lz value of 1 puts a badge drawable to the right of the name; the else branch
            // clears it so a recycled view does not keep the badge.
            if(1 == comment.getIs_lz()) {
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ksc_siji, 0);
            }else{
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holder.countText.setText(TextUtil.formatCount(comment.getLike_count()));
            holder.timeText.setText(TimeUtils.formatTime(comment.getCreate_time()));
            // Type 2 shows the excellent icon, and any other type hides it.
            if (comment.getType() == 2) {
                holder.excellentIcon.setVisibility(View.VISIBLE);
            } else {
                holder.excellentIcon.setVisibility(View.GONE);
            }
            holder.contentText.setText(comment.getContent());

            //设置是否已经点过赞
            if (comment.getUser_action() == 1) {
                holder.upButton.setSelected(true);
                holder.upButton.setClickable(false);
                holder.countText.setTextColor(ThemeHelper.resolveColorAttr(context, R.attr.t_7));
            } else {
                holder.upButton.setSelected(false);
                holder.upButton.setClickable(true);
                holder.countText.setTextColor(ThemeHelper.resolveColorAttr(context, R.attr.t_1));
            }

            List<SecondaryCommentBean> list = comment.getChild_post_list();
            // A null or empty reply list hides the separator line and shows the empty view with a
            // 50 dp top padding. The reply view is set INVISIBLE rather than GONE, so it still
            // takes up its layout space.
            if(list == null || list.size() == 0){
                holder.firstSecondLine.setVisibility(View.GONE);
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.emptyView.setBackgroundColor(context.getResources().getColor(R.color.b_3));
                holder.emptyView.setPadding(0, DensityUtils.dip2px(context, 50.0F), 0, 0);
                ((ImageView) holder.emptyView.findViewById(R.id.empty_image)).setVisibility(View.VISIBLE);
                ((ImageView) holder.emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_icon_3);
                ((TextView) holder.emptyView.findViewById(R.id.empty_text)).setText("尴尬了，什么都没有");
                holder.secondComment.setVisibility(View.INVISIBLE);
            }else{
                holder.firstSecondLine.setVisibility(View.VISIBLE);
                holder.emptyView.setVisibility(View.GONE);
                holder.secondComment.setVisibility(View.VISIBLE);
                // Only the non-empty branch resets the root to full width and wrap-content height.
                holder.rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }

            // Runs in both branches, so the reply view always gets the current listener, position
            // and list, even a null or empty one, and is then shown expanded.
            holder.secondComment.setListener(listener, position);
            holder.secondComment.setComments(list);
            holder.secondComment.setExpanded(true);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at one row, whether or not a comment has been set.
        return 1;
    }

    /**
     * Looks up each child view once and attaches the shared listeners at creation, since they do
     * not depend on the row; the row is identified later through the tags set in onBindViewHolder.
     */
    class DetailViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        CircleImageView avatar;
        TextView nameText;
        TextView timeText;
        ImageView upButton;
        TextView countText;
        ImageView shareButton;
        ImageView excellentIcon;
        TextView contentText;
        SecondaryCommentDetailView secondComment;
        ViewStub headerStub;
        ViewStub footerStub;
        View firstSecondLine;
        View firstLayout;
        View userLayout;
        View emptyView;

        public DetailViewHolder(View itemView) {
            super(itemView);

            headerStub = (ViewStub) itemView.findViewById(R.id.comment_header_stub);
            footerStub = (ViewStub) itemView.findViewById(R.id.comment_footer_stub);
            secondComment = (SecondaryCommentDetailView) itemView.findViewById(R.id.comment_second);
            rootView = itemView.findViewById(R.id.root_view);
            avatar = (CircleImageView) itemView.findViewById(R.id.comment_avater);
            nameText = (TextView) itemView.findViewById(R.id.comment_name);
            timeText = (TextView) itemView.findViewById(R.id.comment_time);
            upButton = (ImageView) itemView.findViewById(R.id.comment_up);
            countText = (TextView) itemView.findViewById(R.id.comment_count);
            shareButton = (ImageView) itemView.findViewById(R.id.comment_share);
            excellentIcon = (ImageView) itemView.findViewById(R.id.comment_excellent);
            contentText = (TextView) itemView.findViewById(R.id.comment_first);
            firstSecondLine = itemView.findViewById(R.id.first_second_line);
            firstLayout = itemView.findViewById(R.id.comment_first_layout);
            userLayout = itemView.findViewById(R.id.comment_user_layout);
            emptyView = itemView.findViewById(R.id.global_empty_view);

            avatar.setOnClickListener(clickListener);
            nameText.setOnClickListener(clickListener);
            upButton.setOnClickListener(clickListener);
            shareButton.setOnClickListener(clickListener);
            timeText.setOnClickListener(clickListener);
            firstLayout.setOnClickListener(clickListener);
            userLayout.setOnClickListener(clickListener);
            contentText.setOnLongClickListener(longClickListener);
            contentText.setOnClickListener(clickListener);
        }
    }

    class NoOpClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Both handlers follow the same steps: read the position tag, drop the event if the tag is
     * missing, not an Integer, or negative, then dispatch on the view id.
     */
    private void initListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position;
                try {
                    // A missing tag makes the unboxing throw a NullPointerException, and a tag of
                    // another type throws a ClassCastException; both are caught below, so the
                    // click is ignored.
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
                // and the first layout, user layout and content text to onCompletion; clicks on
                // any other view id do nothing.
                if (id == R.id.comment_avater || id == R.id.comment_name || id == R.id.comment_time) {
                    if (listener != null) {
                        listener.onSeekTo(position);
                    }
                } else if (id == R.id.comment_share) {
                    if (listener != null) {
                        listener.onStateChanged(position);
                    }
                } else if (id == R.id.comment_up) {
                    if (listener != null) {
                        listener.onProgress(position);
                    }
                } else if (id == R.id.comment_first_layout || id == R.id.comment_user_layout
                        || id == R.id.comment_first) {
                    if (listener != null) {
                        listener.onCompletion(position);
                    }
                }
            }
        };
        // Attached only to the content text.
        longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int position;
                try {
                    position = (int) v.getTag(R.id.tag_first);
                    if (position < 0) {
                        // Returning false leaves the long press unconsumed, so the view's default
                        // long-press handling can still run.
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                if (listener != null) {
                    listener.onViewAttached(v, position);
                }
                // Returns true after dispatch, consuming the event even when listener is null.
                return true;
            }
        };
    }

}
