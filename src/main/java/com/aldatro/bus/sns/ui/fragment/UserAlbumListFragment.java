/*
 * Shows one user's albums through the album list base class: newInstance stores the user id in the
 * arguments, onCreate reads it, and onViewCreated installs a retry header and starts the first
 * load through setHeaderVisible.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aldatro.bus.sns.R;

public class UserAlbumListFragment extends AlbumListFragment {
    private static final String ARGUMENT_KEY = "UserAlbumListFragment.key";
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments set by newInstance; without them getArguments() returns null.
        userId = getArguments().getString(ARGUMENT_KEY);
        listType = "2";
    }

    /**
     * Left empty, so no cached list is restored for this fragment.
     */
    @Override
    protected void restoreCachedData() {
    }

    @Override
    protected void setHeaderVisible(boolean show) {
        // The show flag is ignored; a request already in flight or a missing user id ends the call
        // without loading.
        if (loading) {
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        loading = true;
        // Requests the next page of this user's albums
        albumDao.getUserAlbumList(100, "UserAlbumListFragment", lastId,  "20", userId, false);
    }

    public static UserAlbumListFragment newInstance(String userId) {
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_KEY, userId);
        UserAlbumListFragment fragment = new UserAlbumListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.global_retry_loading, null);
        TextView retryText = (TextView) headerView.findViewById(R.id.loading_retry);
        // The header text reads "Loading failed, tap to retry", and its icon is hidden.
        retryText.setText("加载失败，点击重试");
        headerView.findViewById(R.id.try_icon).setVisibility(View.GONE);
        setRetryView(headerView);
        // Starts the first page load once the retry view is in place.
        setHeaderVisible(false);
    }
}
