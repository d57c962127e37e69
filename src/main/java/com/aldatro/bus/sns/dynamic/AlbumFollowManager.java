/*
 * Sends follow or unfollow requests for albums and applies the outcome to the album bean, the
 * album cache and the caller's callback. toggleFollow picks the request from the album's current
 * is_subscribed flag. It records the album and callback in two maps keyed by album id, then hands
 * the request to the DAO. The shared listener later looks the album up by id, removes both entries
 * and reports back. An album stays pending from the request until an answer for its id arrives,
 * and a second toggle for the same id before then overwrites the stored album and callback.
 */
package com.aldatro.bus.sns.dynamic;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.base.ApiEndpoints;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.dao.AlbumDao;
import com.aldatro.bus.sns.ui.dialog.SimpleDialog;
import com.aldatro.bus.sns.ui.view.FollowButton;

import java.util.HashMap;

/**
 * 专辑关注控制器
 */

public class AlbumFollowManager {

    private static final String TAG = AlbumFollowManager.class.getSimpleName();
    private AlbumDao followDao;
    private Context context;
    /**
     * Albums with a request in flight, keyed by album id; an entry is removed when the success or
     * error for that id comes back.
     */
    private HashMap<String, AlbumBean> pendingAlbums = new HashMap<>();
    /**
     * Callback for each pending album id, removed together with the album entry.
     */
    private HashMap<String, FollowCallback> pendingCallbacks = new HashMap<>();

    public AlbumFollowManager(Context context) {
        this.context = context;
        followDao = new AlbumDao();
        // The listener is a field initialised before the constructor body runs, so it is already
        // non-null here; every response from this DAO goes to it.
        followDao.setListener(volleyListener);
    }

    public void toggleFollow(FollowButton button, AlbumBean album, FollowCallback callback) {
        if (album == null) {
            return;
        }

        // Without a network nothing is recorded and the callback is never called; only a toast is
        // shown.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShortToast(context, "操作失败，请检查网络");

        } else {
            // Entries go in before the request is sent so the response can find them by id.
            pendingAlbums.put(album.getId(), album);
            pendingCallbacks.put(album.getId(), callback);
            HashMap<String, String> params = new HashMap<>();
            params.put("params[id]", album.getId());
            // "1" means currently followed, so the request undoes it; any other value, including
            // null, sends a follow. 1001 and 1002 are the request types passed to the DAO.
            if ("1".equals(album.getIs_subscribed())) {
                params.put("api", ApiEndpoints.unfollowAlbum);
                followDao.albumAction(params, 1001, false, TAG);

            } else {
                params.put("api", ApiEndpoints.followAlbum);
                followDao.albumAction(params, 1002, false, TAG);
            }
            // The button, when given, moves to state 1 right after sending; this class does not
            // set it back.
            if (button != null) {
                button.setState(1);
            }
        }
    }

    public boolean isPending(AlbumBean album) {
        return album != null && pendingAlbums.get(album.getId()) != null;
    }

    private AdvertDataListener volleyListener = new AdvertDataListener() {
        @Override
        public void onSuccess(int type, BaseBean data) {
            // The response must be a BooleanBean whose id names the album; a response for an
            // unknown or already answered id is ignored.
            String albumId = ((com.evvenix.report.bean.BooleanBean) data).getId();
            AlbumBean album = pendingAlbums.remove(albumId);
            if (album != null) {
                try {
                    // The flag and count are flipped locally from the state held when the request
                    // was sent. If subscribe_num is not a number, parseInt throws before any
                    // change, and the callback below still reports success.
                    int followCount = Integer.parseInt(album.getSubscribe_num());
                    if ("1".equals(album.getIs_subscribed())) {
                        album.setIs_subscribed("0");
                        followCount--;
                        // Clamped at zero: unfollowing with a count of "0" gives -1, which is
                        // stored as "0".
                        album.setSubscribe_num(String.valueOf(Math.max(0, followCount)));
                        CacheManager.getInstance().getAlbumCache().removeAlbum(album);

                    } else {
                        // The dialog appears only when the SNS cache reports this as the first
                        // follow; the cast requires the constructor's context to be a
                        // FragmentActivity.
                        if (CacheManager.getInstance().getSnsCache().consumeFirstFollowAlbum()) {
                            SimpleDialog dialog = new SimpleDialog();
                            dialog.show((FragmentActivity) context);
                        }
                        album.setIs_subscribed("1");
                        followCount++;
                        album.setSubscribe_num(String.valueOf(Math.max(0, followCount)));
                        CacheManager.getInstance().getAlbumCache().addAlbum(album);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                FollowCallback cb = pendingCallbacks.remove(albumId);
                if (cb != null) {
                    cb.onResult(albumId, true, null);
                }
            }
        }

        @Override
        public void onError(VolleyError error, int type) {
            // The error's message is used as the album id to look up the pending entry.
            String albumId = error.getmErrorMsg();
            AlbumBean album = pendingAlbums.remove(albumId);
            if (album != null) {
                FollowCallback cb = pendingCallbacks.remove(albumId);
                if (cb != null) {
                    // Codes 604 and 605 are handled like success: the flag is flipped, the count
                    // is left unchanged and success is reported.
                    if (!TextUtils.isEmpty(error.getmErrorCode()) && (error.getmErrorCode().equals("604") || error.getmErrorCode().equals("605"))) {
                        if ("1".equals(album.getIs_subscribed())) {
                            album.setIs_subscribed("0");
                        } else {
                            album.setIs_subscribed("1");
                        }

                        cb.onResult(albumId, true, null);

                    } else {
                        // The message is chosen from the still unchanged flag, so a followed album
                        // means the unfollow failed.
                        String msg;
                        if ("1".equals(album.getIs_subscribed())) {
                            msg = "取消关注失败";
                        } else {
                            msg = "关注失败";
                        }
                        cb.onResult(albumId, false, msg);
                    }
                }
            }
        }

        @Override
        public void onStart(int type) {

        }
    };

    public interface FollowCallback {
        void onResult(String albumId, boolean success, String error);
    }
}
