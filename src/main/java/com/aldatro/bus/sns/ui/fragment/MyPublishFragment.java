/*
 * Lists the published content of the user whose id arrives in the "user_id" argument, paging by
 * the id of the last item. setHeaderVisible builds the request and sends it through dynamicDao as
 * type 100. onSuccess and onError handle type 100, adjusting the load-more mode and reporting
 * failures. The fragment stays registered on the EventBus from onCreate to onDestroy, so ShareItem
 * events redraw the adapter.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.evvenix.bean.BaseBean;
import com.evvenix.share2.ShareItem;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.EmptyViewUtils;
import com.aldatro.bus.base.ApiEndpoints;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyPublishFragment extends PersonBaseFragment {

    /**
     * Request tag, also passed to dynamicDao.onDestroy.
     */
    protected String tag = MyPublishFragment.class.getSimpleName();

    /**
     * "0" requests the first page; otherwise it holds the id of the last item shown.
     */
    protected String lastId = "0";

    /**
     * Stays null when no arguments were given, and is then put into the user_id parameter as it
     * is.
     */
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        Bundle arg = getArguments();
        if (arg != null) {
            userId = arg.getString("user_id");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(ShareItem shareItem) {
        // Both enabled and disabled events end with the whole list redrawn.
        if (shareItem.getEnabled()) {
            String id = shareItem.getLabel();
            List<DynamicListBean.DataBean> dynamics = adapter.getData();
            for (DynamicListBean.DataBean bean : dynamics) {
                if (bean.getId().equals(id)) {
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMode(PtrFrameLayout.Mode.LOAD_MORE);
        setEmptyView(EmptyViewUtils.createEmptyView(getActivity(), R.drawable.empty_icon_1, getString(R.string.data_empty_hint_1)));
        // The first page is requested as soon as the view exists.
        setHeaderVisible(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (dynamicDao != null) {
            dynamicDao.onDestroy(tag);
        }
    }

    @Override
    public void setupCallback() {
        callback = new AbstractBaseFragment.PageCallback() {
            @Override
            public void onRefresh() {
                lastId = "0";
                setHeaderVisible(false);
            }

            @Override
            public void onLoadMore() {
                // The cursor comes from the last item of listBean, a field held by the base class;
                // with no data, nothing is requested.
                if (listBean != null && listBean.getData() != null) {
                    int size = listBean.getData().size();
                    if (size > 0) {
                        DynamicListBean.DataBean lastBean = listBean.getData().get(size - 1);
                        lastId = lastBean.getId();
                        setHeaderVisible(false);
                    }
                }
            }

            @Override
            public void onRetry() {
                lastId = "0";
                setHeaderVisible(false);
            }
        };
    }

    @Override
    protected void initHints() {
        headerHint = getActivity().getString(R.string.load_header_hint);
        loadMoreHint = getActivity().getString(R.string.load_more_hint);
        loadMoreEmptyHint = getActivity().getString(R.string.load_more_empty_hint);
        loadFailedHint = getActivity().getString(R.string.load_failed_hint);
    }

    @Override
    public void onSuccess(int type, BaseBean baseBean) {
        if (!isAdded()) {
            return;
        }
        super.onSuccess(type, baseBean);
        switch (type) {
            case 100:
                DynamicListBean bean = (DynamicListBean) baseBean;
                // isLoadingMore() is true only while lastId is "0". Example: a reply of 12 items
                // sets the mode to NONE; 20 or more keeps LOAD_MORE.
                if (isLoadingMore()) {
                    if (bean != null && bean.getData() != null && bean.getData().size() > 0) {
                        int size = bean.getData().size();
                        setMode(size < 20 ? PtrFrameLayout.Mode.NONE : PtrFrameLayout.Mode.LOAD_MORE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError volleyError, int type) {
        switch (type) {
            case 100:
                // Clears the flag set in setHeaderVisible so the next request can go out.
                loading = false;
                onLoadFailed(isLoadingMore(), true);
                break;
            default:
                break;
        }
    }

    protected void setHeaderVisible(boolean isDialog) {
        if (!loading) {
            loading = true;
            HashMap<String, String> params = new HashMap();
            params.put("params[last_id]", lastId);
            params.put("params[user_id]", userId);
            // trends_status is always sent as "1", along with the cursor and the user id.
            params.put("params[trends_status]", "1");
            params.put("api", ApiEndpoints.userTrendsList);
            dynamicDao.getUserDynamicList(params, 100, isDialog, tag);
        }

    }

    @Override
    protected boolean isLoadingMore() {
        return "0".equals(lastId);
    }


}
