/*
 * Reuses MyPublishFragment's paging, list handling and event handling, but fetches the favourites
 * list, with its own empty-state image and text.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.evvenix.utils.EmptyViewUtils;
import com.aldatro.bus.base.ApiEndpoints;
import com.aldatro.bus.sns.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;

public class MyFavFragment extends MyPublishFragment {

    protected String favTag = MyFavFragment.class.getSimpleName();


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMode(PtrFrameLayout.Mode.LOAD_MORE);
        setEmptyView(EmptyViewUtils.createEmptyView(getActivity(), R.drawable.empty_icon_5, getString(R.string.data_empty_hint_2)));
    }

    @Override
    protected void setHeaderVisible(boolean isDialog) {
        // Sends only last_id and the favourites endpoint, with no user_id or status, as type 100
        // under favTag.
        if (!loading) {
            loading = true;
            HashMap<String, String> params = new HashMap();
            params.put("params[last_id]", lastId);
            params.put("api", ApiEndpoints.favList);
            dynamicDao.getUserDynamicList(params, 100, isDialog, favTag);
        }

    }

}
