/*
 * Binds one dynamic-list entry into a row holder, picking one of two layouts from the entry's list
 * display type and routing taps, long presses and menus to one shared DynamicDetailOpenListener.
 * attachContext must run before any binding: it keeps the context, sizes the cover thumbnail from
 * the screen width and builds the listener, whose callbacks pass removals and updates to the
 * header callback and label taps to the comment callback. bindViewHolder shows either the compact
 * cover-and-author row (type 101) or a DynamicListHeaderView, then sets the title and, for type
 * 102, a three-column image grid. Last, it attaches the row and title handlers. The setters change
 * state that is read at the next bind or callback.
 */
package com.aldatro.bus.sns.adapter.item;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.adapter.BaseBeanAdapter;
import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.WrapGridLayoutManager;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.TextUtil;
import com.aldatro.bus.base.dialog.ThirdLoginDialog;
import com.aldatro.bus.sns.ImageOptions;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.activity.ItemSpaceDecoration;
import com.aldatro.bus.sns.ui.adapter.DynamicListAdapter.DividerClickListener;
import com.aldatro.bus.sns.ui.adapter.DynamicListAdapter.DynamicItemListener;
import com.aldatro.bus.sns.ui.adapter.ImageListAdapter;
import com.aldatro.bus.sns.ui.adapter.NewsImageAdapter;
import com.aldatro.bus.sns.ui.listener.DynamicActionListener;
import com.aldatro.bus.sns.ui.listener.DynamicDetailOpenListener;
import com.aldatro.bus.sns.ui.view.DynamicListHeaderView;
import com.aldatro.bus.sns.ui.view.popup.CopyHintPopup;

import java.util.List;

public class DynamicItemAdapter extends BaseBeanAdapter {
    private Context context;
    /**
     * Set by setColumnCount. Mode 2 shows the close button on type-101 rows, and header-style rows
     * receive the value through setDisplayMode.
     */
    private int displayMode = 0;
    private DynamicDetailOpenListener clickListener;
    protected ThirdLoginDialog loginDialog;
    private DividerClickListener commentCallback;
    /**
     * Passed to the header view as whether its user info is clickable; true until setVisible
     * changes it.
     */
    private boolean visible = true;

    /**
     * Cover thumbnail width in pixels, computed in attachContext and zero before it runs.
     */
    protected int itemWidth;
    /**
     * Two thirds of itemWidth, set alongside it in attachContext.
     */
    protected int itemHeight;
    /**
     * Receives remove and change notices from the detail listener. It may be null, and each use
     * checks for that.
     */
    private DynamicItemListener headerCallback;

    @Override
    public void attachContext(Context context) {
        this.context = context;
        this.loginDialog = new ThirdLoginDialog();
        // Splits the screen width, less 12dp on each side, into three columns. For example, a
        // 1080px screen at density 3 gives (1080 - 36*2) / 3 = 336px, and the next line gives
        // 336*2/3 = 224px. The cast requires the context to be an Activity.
        this.itemWidth = (DensityUtils.getScreenWidth((Activity) this.context)
                - DensityUtils.dip2px(context, 12.0F) * 2) / 3;
        this.itemHeight = itemWidth * 2 / 3;
        // One listener is created per attachContext call and shared by every row bound afterwards.
        this.clickListener = new DynamicDetailOpenListener((Activity) this.context);
        this.clickListener.setListener(new DynamicActionListener.DynamicActionCallback() {
            @Override
            public void onItemDeleted(int index) {

            }

            @Override
            public void onItemRemoved(int index, String label, boolean fromLabel) {
                // A label tap is forwarded only when it came from a label, the label is non-empty
                // and a comment callback is set; the removal notice below is sent in every case.
                if (fromLabel && !TextUtils.isEmpty(label) && commentCallback != null) {
                    commentCallback.onTextClick(label);
                }
                if (headerCallback != null) {
                    headerCallback.onItemRemove(index);
                }
            }

            @Override
            public void onItemUpdated(int index, DynamicListBean.DataBean change) {
                if (headerCallback != null) {
                    headerCallback.onItemChange(index, change);
                }
            }
        });
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, BaseBean bean, final int position) {
        // Both casts are unchecked. The bean must be a DynamicListBean.DataBean and the holder a
        // DynamicItemHolder, or a ClassCastException is thrown.
        final DynamicListBean.DataBean dataBean = (DynamicListBean.DataBean) bean;
        final DynamicItemHolder itemHolder = (DynamicItemHolder) holder;

        // With a null bean nothing is rebound, so a recycled holder keeps its previous content and
        // handlers.
        if (dataBean != null) {
            // Type 101 uses the compact row: the header view is hidden and the author line and
            // cover are shown.
            if (101 == dataBean.getList_display_type()) {
                itemHolder.headerView.setVisibility(View.GONE);
                itemHolder.userLayout.setVisibility(View.VISIBLE);
                itemHolder.coverImage.setVisibility(View.VISIBLE);
                // Only the width is overridden, using the value from attachContext; the height
                // stays as the layout defines it.
                itemHolder.coverImage.getLayoutParams().width = this.itemWidth;
                // The cover shows CENTER while loading, and CENTER_CROP is stored under
                // tag_image_scale_type for code that reads that tag.
                itemHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER);
                itemHolder.coverImage.setTag(R.id.tag_image_scale_type, ImageView.ScaleType.CENTER_CROP);
                List<DynamicListBean.DataBean.ImgUrlsBean> images = dataBean.getImg_urls();
                // Stays null when there are no images, so the loader receives a null URL.
                String coverUrl = null;
                if (images != null && images.size() > 0) {
                    coverUrl = images.get(0).getUrl();
                }
                ImageLoader.getInstance().loadImageWithCallback(context, coverUrl, itemHolder.coverImage, ImageOptions.thumbnailOptions, ImageOptions.createLoadListener());
                //  显示用户信息
                itemHolder.userNameView.setText(dataBean.getAuthor() != null ? dataBean.getAuthor() : "");
                itemHolder.commentCountView.setText(TextUtil.formatCount(dataBean.getPost_count()) + "评论");
                // Mode 2 shows the close button, whose tap opens the item menu anchored on that
                // button and the row. Other modes hide it so a recycled row doesn't keep it.
                if (displayMode == 2) {
                    itemHolder.closeButton.setVisibility(View.VISIBLE);
                    itemHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickListener != null) {
                                // The position is the value captured when this row was bound.
                                clickListener.onItemMenuShow(position, dataBean, itemHolder.closeButton, itemHolder.itemView);
                            }
                        }
                    });
                } else {
                    itemHolder.closeButton.setVisibility(View.GONE);
                }
            } else {
                // Every type other than 101 uses the header view, which gets the display mode,
                // user-info clickability, the shared listener, and then the bean with its
                // position.
                itemHolder.headerView.setVisibility(View.VISIBLE);
                itemHolder.userLayout.setVisibility(View.GONE);
                itemHolder.coverImage.setVisibility(View.GONE);
                itemHolder.headerView.setDisplayMode(displayMode);
                itemHolder.headerView.setUserInfoClickable(visible);

                itemHolder.headerView.setListener(clickListener);
                itemHolder.headerView.bindData(dataBean, position);
            }

            //  标题
            if (!TextUtils.isEmpty(dataBean.getTitle())) {
                itemHolder.titleView.setVisibility(View.VISIBLE);
                itemHolder.titleView.setText(dataBean.getTitle());
            } else {
                // Hidden when the title is null or empty, so a recycled row drops any earlier
                // title.
                itemHolder.titleView.setVisibility(View.GONE);
            }

            // Type 102 gets a new NewsImageAdapter and WrapGridLayoutManager on each bind; every
            // other type hides the grid. Type 101 is handled by the compact branch above, so only
            // header-style rows can show this grid.
            if (102 == dataBean.getList_display_type()) {
                itemHolder.imageRecyclerView.setVisibility(View.VISIBLE);
                NewsImageAdapter newsImageAdapter = new NewsImageAdapter(context, dataBean.getImg_urls());
                newsImageAdapter.setListener(new ImageListAdapter.OnImageClickListener() {
                    @Override
                    public void onImageClick(DynamicListBean.DataBean.ImgUrlsBean imageData, View imageView, int imagePosition) {
                        // 没有图片数据时按条目点击处理
                        if (imageData == null) {
                            clickListener.onItemClick(position, dataBean);
                        } else {
                            // For a real image, the detail listener gets the grid, the tapped
                            // view, the image index and the row position.
                            clickListener.onImageClick(dataBean, itemHolder.imageRecyclerView, imageView, imagePosition, position);
                        }
                    }
                });
                itemHolder.imageRecyclerView.setAdapter(newsImageAdapter);
                itemHolder.imageRecyclerView.setLayoutManager(new WrapGridLayoutManager(context, 3));
            } else {
                itemHolder.imageRecyclerView.setVisibility(View.GONE);
            }
            // Runs after both layout branches, so every row gets the same row and title handlers.
            bindClickListeners(position, dataBean, itemHolder);
        }
    }

    @Override
    public void setColumnCount(int columnCount) {
        // The column count becomes displayMode; it takes effect at the next bind, not on rows
        // already shown.
        this.displayMode = columnCount;
    }

    /**
     * Row taps and title taps both open the item through clickListener, and a long press on the
     * title shows a copy hint with its text. The handlers are replaced on each bind, so a recycled
     * holder acts on its newest bean and position.
     */
    public void bindClickListeners(final int position, final DynamicListBean.DataBean dataBean, final DynamicItemHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, dataBean);
                }
            }
        });

        //  支持标题复制
        holder.titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(holder.titleView.getText())) {
                    new CopyHintPopup(context).showCopyHint(holder.titleView, holder.titleView.getText().toString());
                }
                // Returns true even for an empty title, so the long press is consumed and no click
                // follows it.
                return true;
            }
        });
        // Once the title has a long-click listener it handles touches itself, so a tap there would
        // not reach the row; this handler repeats the row's item click.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, dataBean);
                }
            }
        });
    }

    public void setCommentCallback(DividerClickListener listener) {
        this.commentCallback = listener;
    }

    /**
     * Affects only whether the header view's user info is clickable, and only from the next bind
     * on.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setHeaderCallback(DynamicItemListener headerCallback) {
        this.headerCallback = headerCallback;
    }

    /**
     * Looks up the child views for both layouts once per holder; bindViewHolder then toggles which
     * of them are visible.
     */
    public static class DynamicItemHolder extends RecyclerView.ViewHolder {
        public DynamicListHeaderView headerView;
        public TextView titleView;

        public View userLayout;
        public TextView userNameView;
        public TextView commentCountView;
        public View closeButton;
        public ImageView coverImage;

        public RecyclerView imageRecyclerView;

        public View godCommentLayout;
        public TextView godCommentUser;
        public TextView godCommentCount;
        public TextView godCommentContent;

        public DynamicItemHolder(View itemView) {
            super(itemView);
            this.headerView = itemView.findViewById(R.id.headerview);
            this.titleView = itemView.findViewById(R.id.news_title);

            this.userLayout = itemView.findViewById(R.id.news_user_layout);
            this.userNameView = itemView.findViewById(R.id.user_name);
            this.commentCountView = itemView.findViewById(R.id.comment_count);
            this.closeButton = itemView.findViewById(R.id.close_button);
            this.coverImage = itemView.findViewById(R.id.news_cover);

            this.imageRecyclerView = itemView.findViewById(R.id.recyclerview);
            // The 2dp spacing decoration is added once per holder here rather than on each bind,
            // so recycling doesn't stack decorations.
            this.imageRecyclerView.addItemDecoration(new ItemSpaceDecoration(DensityUtils.dip2px(itemView.getContext(), 2.0F)));

            this.godCommentLayout = itemView.findViewById(R.id.god_comment_layout);
            this.godCommentUser = itemView.findViewById(R.id.god_comment_user);
            this.godCommentCount = itemView.findViewById(R.id.god_comment_count);
            this.godCommentContent = itemView.findViewById(R.id.god_comment_content);

        }
    }

}
