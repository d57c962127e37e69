/*
 * One-action popup for a feed item that sends a network request and then drops the item from the
 * caller's list. showAtTop and showAtBottom store position, id and list, then show a top or bottom
 * layout whose click calls sendRequest. type "0" goes through the album DAO and any other type
 * through the user DAO; both listeners share the same logic. onStart closes the popup and clears
 * ready, onSuccess removes items[position] and refreshes the adapter, and onError restores ready.
 * While ready is false, both show methods do nothing.
 */
package com.aldatro.bus.sns.ui.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.base.ApiEndpoints;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.dao.AlbumDao;
import com.aldatro.bus.sns.dao.UserDao;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractRecyclerViewFragment;

import java.util.HashMap;
import java.util.List;

public class ItemMenuPopup extends PopupWindow {
    /**
     * False from a request's onStart until its onSuccess or onError.
     */
    private boolean ready = true;
    private View topView;
    private View bottomView;
    private AlbumDao dislikeDao;
    private UserDao deleteDao;
    private Context context;
    private String itemId;
    private String type;
    private AbstractRecyclerViewFragment fragment;
    /**
     * Set by the last show call and read when the response arrives; since shows are blocked while
     * a request runs, they still refer to the item whose menu was tapped.
     */
    private int position;
    private List items;
    private RecyclerView.Adapter adapter;
    public ItemMenuPopup(Context context, String type, RecyclerView.Adapter adapter, final
    AbstractRecyclerViewFragment fragment) {
        super(context);
        this.fragment = fragment;
        this.context = context;
        this.adapter = adapter;
        this.type = type;

        dislikeDao = new AlbumDao();
        dislikeDao.setListener(new AdvertDataListener() {
            @Override
            public void onSuccess(int code, BaseBean data) {
                // position is an int, so this is List.remove(int) by index, not by value.
                items.remove(position);
                adapter.notifyDataSetChanged();
                ready = true;
                // Once the list is empty the fragment is told via onLoadComplete(true, false).
                if (items.size() == 0) {
                    fragment.onLoadComplete(true, false);
                }
            }

            @Override
            public void onStart(int requestCode) {
                ready = false;
                dismiss();
            }

            @Override
            public void onError(VolleyError error, int requestCode) {
                ToastUtils.showShortToast(context, "操作失败，请检查网络");
                ready = true;
            }
        });

        // The second DAO runs identical callbacks; only the request sent differs.
        deleteDao = new UserDao();
        deleteDao.setListener(new AdvertDataListener() {
            @Override
            public void onSuccess(int code, BaseBean data) {
                items.remove(position);
                adapter.notifyDataSetChanged();
                ready = true;
                if (items.size() == 0) {
                    fragment.onLoadComplete(true, false);
                }
            }

            @Override
            public void onStart(int requestCode) {
                ready = false;
                dismiss();
            }
            @Override
            public void onError(VolleyError error, int requestCode) {
                ToastUtils.showShortToast(context, "操作失败，请检查网络");
                ready = true;
            }
        });
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        this.setFocusable(true);
    }

    public void showAtTop(View anchor, int position, final String itemId, List items) {
        if (ready) {
            this.position = position;
            this.itemId = itemId;
            this.items = items;
            topView = LayoutInflater.from(context).inflate(R.layout.view_item_top_popup, null);
            topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest();
                }
            });
            setContentView(topView);
            int w = anchor.getWidth();
            // Same offsets as DeletePopup: x = width / 3 * 2, y = -(height / 5 * 4) - 30dp, so the
            // bubble overlaps the anchor.
            this.showAsDropDown(anchor, w/3*2, - (anchor.getHeight()/5*4) - DensityUtils.dip2px(context,30));
        }
    }

    public void showAtBottom(View anchor, int position, final String itemId, List items) {
        if (ready) {
            this.position = position;
            this.itemId = itemId;
            this.items = items;
            bottomView = LayoutInflater.from(context).inflate(R.layout.view_item_bottom_popup, null);
            bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest();
                }
            });
            setContentView(bottomView);
            int w = anchor.getWidth();
            // The bottom variant only rises 20dp and does not depend on the anchor's height.
            this.showAsDropDown(anchor, w/3*2, -DensityUtils.dip2px(context,20));
        }
    }

    private void sendRequest() {
        // type must be non-null here; "0" posts params[id] with the unfollow endpoint, anything
        // else calls followUser for itemId, both under request code 1000 and tag "popupWindow".
        if (type.equals("0")) {
            HashMap<String,String> map = new HashMap<>();
            map.put("api",ApiEndpoints.unfollowAlbumCopy);
            map.put("params[id]",itemId);
            dislikeDao.albumAction(map, 1000,false,"popupWindow");
        } else {
            deleteDao.followUser(1000,"popupWindow",itemId,false,false);
        }
    }


}
