/*
 * Shows albums in a RecyclerView, each row with a cover, title, follower count, optional
 * description, tag, update badge and follow button. setAlbums replaces the backing list, addAlbums
 * appends to it, and both rebind every row. Rows are read through getAlbum. The follow button goes
 * through AlbumFollowManager, opening a shared login dialog for guests first, and posts successes
 * on EventBus. Row taps clear the album's update count, save it to the album cache and open the
 * album page. The context must be an Activity, and a FragmentActivity for the login dialog,
 * because the click handlers cast it.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.base.AppManager;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.TextUtil;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.base.callback.ItemTextListener;
import com.aldatro.bus.base.dialog.ThirdLoginDialog;
import com.aldatro.bus.sns.ImageOptions;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.cache.AlbumSubscriptionCache;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.dynamic.AlbumFollowManager;
import com.aldatro.bus.sns.ui.activity.TagDetailActivity;
import com.aldatro.bus.sns.ui.view.FollowButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AlbumListAdapter extends RecyclerView.Adapter {
    /**
     * Used for inflation, image loading and toasts, and cast to Activity or FragmentActivity in
     * the click handlers.
     */
    private Context context;
    /**
     * Created once in the constructor; it reports whether an album has a follow request in flight
     * and performs the follow toggle.
     */
    private AlbumFollowManager subscribeManager;
    private List<AlbumBean> albums;
    private String pageType;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlbum((AlbumViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    public List<AlbumBean> getAlbums() {
        return albums;
    }

    public AlbumListAdapter(Context context, String pageType) {
        this.pageType = pageType;
        this.context = context;
        subscribeManager = new AlbumFollowManager(this.context);
    }

    /**
     * Keeps the caller's list itself, so later addAlbums calls and the update-count reset in row
     * clicks write into that same list.
     */
    public void setAlbums(List<AlbumBean> list) {
        this.albums = list;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored; otherwise the items are appended and every row is rebound, not only
     * the new range.
     */
    public void addAlbums(List<AlbumBean> list) {
        if (list != null) {
            albums.addAll(list);
            notifyDataSetChanged();
        }
    }

    public AlbumViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_follow_album_view, parent, false);
        return new AlbumViewHolder(itemView);
    }

    public void bindAlbum(final AlbumViewHolder holder, final int position) {
        // getAlbum yields null for a position past the end of the list, and such a row keeps
        // whatever its recycled views last showed.
        final AlbumBean album = getAlbum(position);
        if (album != null) {
            ImageLoader.getInstance().loadImageWithCallback(context, album.getCover_img(), holder.albumImage, ImageOptions.pictureOptions, AppConstants.createScaleListener());
            if (pageType.equals("1") && position == 0) {
                // 仅头部item显示分割线
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
            holder.nameText.setText(album.getTitle() != null ? album.getTitle() : "");
            // The count is formatted by TextUtil.formatNumberString before the fixed suffix is
            // added; the same text is rebuilt after a successful follow.
            holder.secondText.setText(TextUtil.formatNumberString(album.getSubscribe_num()) + "  关注");

            if (TextUtils.isEmpty(album.getDescription())) {
                holder.newText.setVisibility(View.GONE);
            } else {
                holder.newText.setVisibility(View.VISIBLE);
                holder.newText.setText(album.getDescription());
            }

            if (album.getTag() != null && !TextUtils.isEmpty(album.getTag().getName())) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(album.getTag().getName());
                holder.tagText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("content_id", album.getTag().getId());
                        bundle.putString("content_info", album.getTag().getName());
                        bundle.putString("content_type", album.getTag().getType());
                        ActivityLauncher.startActivity((Activity) context, TagDetailActivity.class, bundle);
                    }
                });
            } else {
                holder.tagText.setVisibility(View.GONE);
            }
            // The update count is a string. A value that fails to parse stays 0 and hides the
            // badge, as zero or a negative number does. Counts above 99 are capped, so "150" shows
            // as 99+ while "7" shows 7.
            if (!TextUtils.isEmpty(album.getUpdate_count())) {
                int count = 0;
                try {
                    count = Integer.parseInt(album.getUpdate_count());
                } catch (Exception e) {
                }
                if (count > 0) {
                    holder.updateCountText.setVisibility(View.VISIBLE);
                    if (count > 99) {
                        holder.updateCountText.setText("99+条更新");
                    } else {
                        holder.updateCountText.setText(count + "条更新");
                    }
                } else {
                    holder.updateCountText.setVisibility(View.GONE);
                }
            } else {
                holder.updateCountText.setVisibility(View.GONE);
            }

            int state = getSubscribeState(album);
            holder.followButton.setState(state);
            // Users cannot follow their own album: the button is hidden when the album's owner id
            // matches the current valid user id.
            if (album.getUser_id().equals(AppManager.getInstance().getUserProvider().getValidUserId())) {
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
            }
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-in users follow at once. Guests get the login dialog, and the follow
                    // then runs from its onSelect callback with this row's holder, album and
                    // position.
                    if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                        subscribeAlbum(holder, album, position);
                    } else {
                        // One dialog is created lazily and kept for the adapter's life, so each
                        // guest click sets a new callback on it for the row just tapped.
                        if (loginDialog == null) {
                            loginDialog = new ThirdLoginDialog();
                        }
                        loginDialog.show((FragmentActivity) context);
                        loginDialog.setLoginCallback(new ItemTextListener() {
                            @Override
                            public void onSelect(int index, String text) {
                                subscribeAlbum(holder, album, position);
                            }

                            @Override
                            public void onCancel(int index, String text) {
                            }
                        }, 1);

                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resetting update_count to "0" and saving the album to the cache means the
                    // badge is gone on the rebind that follows.
                    if (albums != null && albums.get(position) != null) {
                        albums.get(position).setUpdate_count("0");
                        CacheManager.getInstance().getAlbumCache().updateAlbumUpdateTime(AlbumSubscriptionCache.ALBUM_SUBSCRIPTION_KEY, albums.get(position));
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("content_info", album);
                    // Uses the holder's current adapter position, since the bound position may be
                    // stale after list changes. It is read before the rebind, which clears it.
                    bundle.putInt("list_position", holder.getAdapterPosition());
                    notifyDataSetChanged();
                    // Opens the album page for a result, handing over the bundle with the
                    // serialized album and its list position.
                    AppManager.getInstance().getUserCache().openPageForResult((Activity) context, 10, bundle, 701);
                }
            });
        }
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView albumImage;
        TextView nameText;
        TextView tagText;
        TextView secondText;
        TextView updateCountText;
        TextView newText;
        FollowButton followButton;
        LinearLayout itemLayout;
        View divider;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
            albumImage = (ImageView) itemView.findViewById(R.id.album_image);
            nameText = (TextView) itemView.findViewById(R.id.album_name);
            tagText = (TextView) itemView.findViewById(R.id.album_view_tag);
            secondText = (TextView) itemView.findViewById(R.id.album_second_text);
            updateCountText = (TextView) itemView.findViewById(R.id.update_count);
            newText = (TextView) itemView.findViewById(R.id.album_new_text);
            followButton = (FollowButton) itemView.findViewById(R.id.follow_button);
            divider = itemView.findViewById(R.id.divider_follow_album);
        }
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    /**
     * Returns null when the list is unset or the position is at or past its size.
     */
    private AlbumBean getAlbum(int position) {
        if (albums != null && albums.size() > position) {
            return albums.get(position);
        }
        return null;
    }

    protected ThirdLoginDialog loginDialog;

    /**
     * 获取订阅状态
     */
    private int getSubscribeState(AlbumBean album) {
        // Guests always get state 0, and as a side effect their album's subscribed flag is forced
        // to "0". For logged-in users a pending request outranks the stored flag, so an album
        // mid-request shows 1 even if its flag is "1".
        int state = 0;
        //0:游客或未关注 1：关注请求进行中 2:已关注
        if (!AppManager.getInstance().getUserProvider().isLoggedIn()) {
            album.setIs_subscribed("0");
        } else if (subscribeManager.isPending(album)) {
            // 是否有未完成的请求
            state = 1;
        } else if ("1".equals(album.getIs_subscribed())) {
            state = 2;
        }

        return state;
    }


    /**
     * 关注内容
     */
    private void subscribeAlbum(final AlbumViewHolder holder, final AlbumBean album, final int position) {
        subscribeManager.toggleFollow(holder.followButton, album, new AlbumFollowManager.FollowCallback() {
            @Override
            public void onResult(String id, boolean success, String error) {
                // 根据ID判断是否是有效请求的回调
                if (id.equals(album.getId())) {
                    // The button state is recomputed from the album's is_subscribed flag as it
                    // stands when the result arrives, 2 for "1" and 0 otherwise, whether the
                    // request succeeded or failed.
                    holder.followButton.setState("1".equals(album.getIs_subscribed()) ? 2 : 0);
                    if (success) {
                        // The album bean itself is posted, so subscribers receive the same object
                        // this row shows, and the row's follower count is then redrawn from it.
                        EventBus.getDefault().post(album);
                        holder.secondText.setText(TextUtil.formatNumberString(album.getSubscribe_num()) + "  关注");
                    } else {
                        // On failure the manager's error text is shown as a short toast.
                        ToastUtils.showShortToast(context, error);
                    }
                }

            }
        });
    }
}
