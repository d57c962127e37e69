/*
 * Shows a list of albums in a RecyclerView, seeded from a JSON string in the fragment arguments
 * and replaceable later through updateAlbums. onCreate reads the list type and builds the adapter
 * before any view exists; onCreateView binds the views, attaches the adapter and only then parses
 * the arguments, so the adapter and the empty-state views are both ready when the first data is
 * applied. For the list type, an empty result shows either a hint or a login prompt, depending on
 * whether the user is logged in, while the subscribe type hides the empty view. Returning from an
 * album screen with request code 701 copies the subscription flag back into the matching row.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.base.AppManager;
import com.evvenix.custom.widget.WrapLinearLayoutManager;
import com.evvenix.ui.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldatro.bus.base.dialog.ThirdLoginDialog;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.ui.adapter.AlbumListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewAlbumList extends BaseFragment {
    private RecyclerView recyclerView;

    private List<AlbumBean> albums;

    private AlbumListAdapter adapter;

    private LinearLayout emptyLayout;

    private ImageView emptyImage;

    private TextView emptyHint;

    private TextView loginButton;

    protected ThirdLoginDialog loginDialog;

    /**
     * Argument key for the albums as a JSON array string, parsed in loadAlbumsFromArguments.
     */
    public static String KEY = "NewAlbumList.key";

    public static String KEY_TYPE = "NewAlbumList.keytype";

    private int listType;

    /**
     * Only TYPE_LIST can show the empty layout; every other type value hides it in
     * updateEmptyState.
     */
    public static int TYPE_LIST = 0;

    public static int TYPE_SUBSCRIBE = 1;

    private ScrollTopListener scrollTopListener;

    public static final int REQUEST_CODE_ALBUM = 701;

    public void setScrollTopListener(ScrollTopListener listener) {
        scrollTopListener = listener;
    }

    /**
     * Both values go into the fragment arguments, so they survive re-creation of the fragment; a
     * null albumData makes Gson return null, which leads to the empty state.
     */
    public static NewAlbumList newInstance(String albumData, int type) {
        Bundle args = new Bundle();
        args.putString(KEY, albumData);
        args.putInt(KEY_TYPE, type);
        NewAlbumList fragment = new NewAlbumList();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after onCreateView, because updateEmptyState touches the empty-state views bound
     * there; a null list keeps the current rows but still takes the empty branch of
     * updateEmptyState.
     */
    public void updateAlbums(List<AlbumBean> list) {
        if (list != null) {
            adapter.setAlbums(list);
            adapter.notifyDataSetChanged();
        }
        updateEmptyState(list);
    }

    private void loadAlbumsFromArguments() {
        // The anonymous TypeToken keeps the generic List<AlbumBean> element type for Gson at
        // runtime.
        List<AlbumBean> list = new Gson().fromJson(getArguments().getString(KEY),
                new TypeToken<List<AlbumBean>>() {
                }.getType());
        // A null or empty parse leaves the adapter on the empty list set in onCreate.
        if (list != null && list.size() > 0) {
            adapter.setAlbums(list);
            adapter.notifyDataSetChanged();
        }
        updateEmptyState(list);
    }

    private void updateEmptyState(List<AlbumBean> albums) {
        if (listType == TYPE_LIST) {
            if (albums == null || albums.size() <= 0) {
                // With no albums, login state picks the view: logged-in users see the hint, others
                // see the login button.
                boolean isLogin = AppManager.getInstance().getUserProvider().isLoggedIn();
                if (isLogin) {
                    showEmptyHint();
                } else {
                    showLoginEmptyView();
                }
            } else {
                hideEmptyView();
            }
        } else {
            hideEmptyView();
        }
    }

    private void hideEmptyView() {
        emptyLayout.setVisibility(View.GONE);
    }

    private void showLoginEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.drawable.empty_icon_2);
        emptyHint.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        // The dialog is created on the first click and reused afterwards; the cast requires the
        // hosting context to be a FragmentActivity.
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (loginDialog == null) {
                    loginDialog = new ThirdLoginDialog();
                }

                loginDialog.show((FragmentActivity) getContext());
            }
        });
    }

    private void showEmptyHint() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.drawable.empty_icon_3);
        loginButton.setVisibility(View.GONE);
        emptyHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type defaults to TYPE_SUBSCRIBE, which never shows the empty view.
        listType = getArguments().getInt(KEY_TYPE, TYPE_SUBSCRIBE);
        albums = new ArrayList<AlbumBean>();
        // The adapter starts on this empty list until setAlbums hands it another one.
        adapter = new AlbumListAdapter(getContext(), "2");
        adapter.setAlbums(albums);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_album_list, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.new_album_list);
        emptyLayout = (LinearLayout) v.findViewById(R.id.empty_layout);
        emptyImage = (ImageView) v.findViewById(R.id.empty_image_view);
        loginButton = (TextView) v.findViewById(R.id.login_button);
        emptyHint = (TextView) v.findViewById(R.id.empty_hint);
        final LinearLayoutManager layoutManager = new WrapLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only once scrolling has stopped with the first row fully visible, that is,
                // back at the top.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findFirstCompletelyVisibleItemPosition() == 0 &&
                        scrollTopListener != null) {
                    scrollTopListener.onScrollTop();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Comes after the findViewById calls, because updateEmptyState needs emptyLayout and the
        // other empty-state views.
        loadAlbumsFromArguments();
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_ALBUM:
                    if (data != null) {
                        int position = data.getIntExtra("list_position", -1);

                        AlbumBean albumBean = (AlbumBean) data.getSerializableExtra("content_info");
                        // The bounds check skips positions the current list no longer has; only
                        // the subscription flag is copied, the rest of the row stays.
                        if (position >= 0 && position < adapter.getItemCount()) {
                            adapter.getAlbums().get(position).setIs_subscribed(albumBean.getIs_subscribed());
                            adapter.notifyItemChanged(position);
                        }

                    }
                    break;
            }
        }
    }

    public interface ScrollTopListener {
        void onScrollTop();
    }
}
