/*
 * Shows a user's follow list or fan list, chosen by the "type" argument, as a pull-to-refresh list
 * paged by a cursor made of the last item's user id and create time. Requests go through UserDao
 * under three request codes, 100 for the first page, 101 for load-more and 102 for pull refresh,
 * and one listener routes each reply by its code. The first page and a refresh replace fansList
 * and restart the cursor, while load-more appends to the same list. A page shorter than the
 * server's list_size switches the layout to REFRESH mode so no further load-more is offered.
 * Long-press menus come from ItemMenuPopup and are placed by comparing the row with the first
 * visible position.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.WrapLinearLayoutManager;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.EmptyViewUtils;
import com.evvenix.utils.NetworkUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.FansDetailBean;
import com.aldatro.bus.sns.bean.FansListBean;
import com.aldatro.bus.sns.dao.UserDao;
import com.aldatro.bus.sns.ui.adapter.FansAdapter;
import com.aldatro.bus.sns.ui.view.popup.ItemMenuPopup;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractRecyclerViewFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class FansAndAttentionFragment extends AbstractRecyclerViewFragment {

    /**
     * These values arrive as the "type" argument and are sent as listType; any nonzero value other
     * than 1 gets the fan-list empty view.
     */
    private static final int TYPE_ATTENTION = 1;
    private static final int TYPE_FANS = 2;

    private List<FansDetailBean> fansList;

    private Activity hostActivity;

    private AdvertDataListener responseListener;

    private UserDao fansListDao;

    private FansAdapter fansAdapter;

    /**
     * Cursor sent with each request; it is emptied for the first page and refresh and advanced to
     * the last item of each reply.
     */
    private String lastUserId;

    private String lastCreateTime;

    private int listType;

    private final String tag = "FansAndAttentionFragment";

    private String userId;

    private ItemMenuPopup fansFollowHelper;

    private int userSex;

    /**
     * Updated only when the scroll state changes, so it stays 0 until the user first scrolls.
     */
    private int firstVisiblePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();

        // The listener must exist before it is handed to the dao on the next lines.
        initResponseListener();

        // 数据加载管理类
        fansListDao = new UserDao();
        fansListDao.setListener(responseListener);

        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("user_id");
            // A missing type reads as 0, which makes every request method do nothing.
            listType = args.getInt("type");
            userSex = args.getInt("sex");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fansListDao != null) {
            fansListDao.onDestroy(tag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int imageId;
        String emptyHint = "";
        // The follow list uses a fixed empty text; a fan list of another user formats
        // user_empty_message with a pronoun chosen by sex, and the user's own or an unknown list
        // uses data_empty_hint_4.
        if (listType == TYPE_ATTENTION) {
            emptyHint = "高冷派不关注任何人";
            imageId = R.drawable.empty_icon_3;
        } else {
            // 数据为空提示
            if (!TextUtils.isEmpty(userId) && !userId.equals(AppManager.getInstance().getUserProvider().getValidUserId())) {
                String pronoun = "他";
                // Only sex 2 switches the pronoun; any other value keeps the default.
                if (userSex == 2) {
                    pronoun = "她";

                }
                emptyHint = String.format(getResources().getString(R.string.user_empty_message), pronoun, pronoun);
            } else {
                emptyHint = getResources().getString(R.string.data_empty_hint_4);
            }
            imageId = R.drawable.empty_icon_2;
        }
        setEmptyView(EmptyViewUtils.createEmptyView(getActivity(), imageId, emptyHint));
        recyclerView.setBackgroundResource(R.color.b_2);
        LinearLayoutManager linearLayoutManager = new WrapLinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
                    firstVisiblePosition = lm.findFirstVisibleItemPosition();
                }
            }
        });


        // Starts in LOAD_MORE mode; a short page later switches it to REFRESH.
        setMode(PtrFrameLayout.Mode.LOAD_MORE);

        requestFirstPage();
    }

    @Override
    protected void loadData() {
        fansAdapter = new FansAdapter();
        fansFollowHelper = new ItemMenuPopup(getContext(), "1", fansAdapter, this);
        recyclerView.setAdapter(fansAdapter);
        fansAdapter.setActionListener(new FansAdapter.FanActionListener() {
            @Override
            public void onFanSelected(int position, FansDetailBean item) {

            }

            @Override
            public void onFanLongClick(int position, List<FansDetailBean> fanItems, View itemView) {
                // A long-pressed row equal to the first visible position gets its menu placed
                // below it, any other row above; for example, pressing row 0 while at the top
                // opens it below.
                if (position == firstVisiblePosition) {
                    fansFollowHelper.showAtBottom(itemView, position, fanItems.get(position).getUser_id(), fanItems);
                } else {
                    fansFollowHelper.showAtTop(itemView, position, fanItems.get(position).getUser_id(), fanItems);
                }
            }
        });

    }

    @Override
    protected void setupCallback() {
        callback = new AbstractBaseFragment.PageCallback() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public void onRetry() {
                requestFirstPage();
            }
        };
    }

    @Override
    protected void initHints() {
        headerHint = hostActivity.getString(R.string.load_header_hint);
        loadMoreHint = hostActivity.getString(R.string.load_more_hint);
        loadMoreEmptyHint = hostActivity.getString(R.string.load_more_empty_hint);
        loadFailedHint = hostActivity.getString(R.string.load_failed_hint);
    }

    /**
     * 请求第1页的数据
     */
    private void requestFirstPage() {
        // Without a user id or a list type nothing is requested, so no callback runs and no
        // loading view appears.
        if (!TextUtils.isEmpty(userId) && listType != 0) {
            lastUserId = "";
            lastCreateTime = "";
            fansListDao.getFansList(100, tag, userId, listType, lastUserId, lastCreateTime, false);
        }
    }

    /**
     * 加载更多的数据请求
     */
    private void loadMore() {
        // When offline, load-more fails at once with no request, keeping the existing rows.
        if (!NetworkUtils.isNetworkAvailable(hostActivity)) {
            onLoadFailed(false, true);
        } else {
            if (!TextUtils.isEmpty(userId) && listType != 0) {
                fansListDao.getFansList(101, tag, userId, listType, lastUserId, lastCreateTime, false);
            }
        }
    }

    /**
     * 下拉刷新的数据请求
     */
    private void refreshList() {
        if (!TextUtils.isEmpty(userId) && listType != 0) {
            lastUserId = "";
            lastCreateTime = "";
            // A refresh resets the mode because an earlier short page may have switched it to
            // REFRESH.
            this.setMode(PtrFrameLayout.Mode.LOAD_MORE);
            fansListDao.getFansList(102, tag, userId, listType, lastUserId, lastCreateTime, false);
        }
    }

    private void initResponseListener() {
        responseListener = new AdvertDataListener() {

            @Override
            public void onStart(int requestCode) {
                // Only the first page shows the full loading view; refresh and load-more rely on
                // the pull indicators.
                switch (requestCode) {
                    case 100:
                        showLoading();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess(int requestCode, BaseBean response) {
                if (!isAdded()) {
                    return;
                }
                switch (requestCode) {
                    case 100:
                    case 102:
                        if (response == null) {
                            onLoadComplete(true, false);
                            return;
                        }

                        FansListBean fansListBean = (FansListBean) response;
                        // The reply's list becomes fansList and is given to the adapter, so later
                        // load-more pages appended to fansList reach the adapter too.
                        fansList = fansListBean.getData();
                        if (fansList == null || fansList.size() == 0) {
                            onLoadComplete(true, false);
                            return;
                        }

                        // 加载成功
                        onLoadComplete(true, true);
                        int size = fansListBean.getList_size();
                        int actualSize = fansList.size();
                        // For example, list_size 20 with 12 items returned means the end was
                        // reached, so the mode switches to REFRESH.
                        if (actualSize < size) {
                            setMode(PtrFrameLayout.Mode.REFRESH);
                        }

                        // The cursor moves to the last item; a null last entry keeps the previous
                        // cursor.
                        FansDetailBean fansBean = fansList.get(actualSize - 1);
                        if (fansBean != null) {
                            lastUserId = fansBean.getUser_id();
                            lastCreateTime = fansBean.getCreate_time();
                        }
                        fansAdapter.setFans(fansList);
                        fansAdapter.notifyDataSetChanged();
                        break;
                    case 101:

                        if (response == null) {
                            onLoadComplete(false, false);
                            setMode(PtrFrameLayout.Mode.REFRESH);
                            return;
                        }

                        FansListBean moreFansListBean = (FansListBean) response;
                        List<FansDetailBean> moreFansList = moreFansListBean.getData();
                        if (moreFansList == null || moreFansList.size() == 0) {
                            onLoadComplete(false, false);
                            setMode(PtrFrameLayout.Mode.REFRESH);
                            return;
                        }
                        int moreSize = moreFansListBean.getList_size();
                        actualSize = moreFansList.size();
                        // A full page keeps load-more open; a short page reports that no more data
                        // exists and switches to REFRESH mode.
                        if (actualSize < moreSize) {
                            onLoadComplete(false, false);
                            setMode(PtrFrameLayout.Mode.REFRESH);
                        } else {
                            onLoadComplete(false, true);
                        }
                        FansDetailBean moreFansBean = moreFansList.get(actualSize - 1);
                        if (moreFansBean != null) {
                            lastUserId = moreFansBean.getUser_id();
                            lastCreateTime = moreFansBean.getCreate_time();
                        }
                        fansList.addAll(moreFansList);
                        fansAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onError(VolleyError error, int requestCode) {
                // Errors for refresh (102) are handled like errors for the first page.
                switch (requestCode) {
                    case 100:
                    case 102:
                        // First-page and refresh failures are reported as refresh failures,
                        // load-more failures as load-more failures, both asking for a reload.
                        onLoadFailed(true, true);
                        break;
                    case 101:
                        onLoadFailed(false, true);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Exposes the type values for callers that build this fragment's "type" argument.
     */
    public static int getFansType() {
        return TYPE_FANS;
    }

    public static int getAttentionType() {
        return TYPE_ATTENTION;
    }
}
