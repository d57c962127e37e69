/*
 * Shows the find list with an optional banner header at the top. onCreateView wires a multi-type
 * adapter, starts a FindPresenter that calls back into ShowUI or showRetry, and asks a banner
 * holder to build its view. The banner and the list can arrive in either order, so both paths
 * share the data field. The banner callback inserts a BannerBean at index 0, and ShowUI carries an
 * existing BannerBean over to the front of each new list.
 */
package com.evvenix.evvenix_find_center.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.drakeet.multitype.MultiTypeAdapter;

import com.evvenix.evvenix_find_center.R;
import com.evvenix.evvenix_find_center.data.bean.BannerBean;
import com.evvenix.evvenix_find_center.data.bean.FindBannerBean;
import com.evvenix.evvenix_find_center.data.bean.FindBean;
import com.evvenix.evvenix_find_center.data.bean.FindImageBean;
import com.evvenix.evvenix_find_center.data.dao.FindDataManager;
import com.evvenix.evvenix_find_center.mvp.FindContract;
import com.evvenix.evvenix_find_center.mvp.FindPresenter;
import com.evvenix.evvenix_find_center.ui.adapter.FindHeaderViewBinder;
import com.evvenix.evvenix_find_center.ui.adapter.FindNormalViewBinder;
import com.evvenix.custom.widget.WrapLinearLayoutManager;
import com.evvenix.ui.BaseFragment;
import com.aldatro.bus.base.builder.BannerViewWarpperView;

import java.util.ArrayList;
import java.util.List;

public class FindCenterFragment extends BaseFragment implements FindContract.FindView {

    private MultiTypeAdapter adapter;
    private RecyclerView recyclerView;
    private FindPresenter findPresenter;
    private View relativeLayout;
    private View retryLayout;
    /**
     * Raw list shared by the adapter, ShowUI and the banner callback; index 0 holds the BannerBean
     * once the banner view exists.
     */
    private List data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_center, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.find_list);
        relativeLayout = view.findViewById(R.id.loadView);
        retryLayout = view.findViewById(R.id.retryView);
        ((TextView) retryLayout.findViewById(R.id.retryImage).findViewById(R.id.loading_retry))
                .setText("网络不给力，点击屏幕重新加载");
        // Tapping the retry view switches back to the loading view and asks the presenter for the
        // data again.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoad();
                findPresenter.getData();
            }
        });

        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getContext()));

        adapter = new MultiTypeAdapter();
        // Only FindBean is registered here; BannerBean gets its binder later, when the banner view
        // is created.
        adapter.register(FindBean.class, new FindNormalViewBinder());
        recyclerView.setAdapter(adapter);

        // The presenter fetches as soon as onCreate runs, so the adapter is set before this point
        // for ShowUI to have something to fill.
        findPresenter = new FindPresenter(new FindDataManager(), this);
        findPresenter.onCreate();

        // Runs after the adapter exists because the banner callback registers a binder on it and
        // writes into its item list.
        initBanner();

        setTitleMargin(view.findViewById(R.id.title_layout));
        return view;
    }

    /**
     * True for a null list or one with no elements.
     */
    private boolean isEmpty(@Nullable List<FindImageBean> tools) {
        if (tools == null || tools.size() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void ShowUI(List<FindBean> data) {
        // Drops entries that have neither a name nor any tools. For example, with three items
        // where index 1 is blank, index 1 is removed and i steps back to 1, so the former index 2
        // is checked next and no item is skipped.
        for (int i = 0; i < data.size(); i++) {
            FindBean findBean = data.get(i);
            if (TextUtils.isEmpty(findBean.getName()) && isEmpty(findBean.getTools())) {
                data.remove(i);
                i--;
            }
        }

        // If a banner already heads the old list, the same BannerBean is put at index 0 of the new
        // list so the header survives a reload; the incoming list is changed in place.
        if (this.data != null && this.data.size() > 0) {
            Object bean = this.data.get(0);
            if (bean instanceof BannerBean) {
                BannerBean bannerBean = (BannerBean) bean;
                this.data = data;
                this.data.add(0, bannerBean);
            } else {
                this.data = data;
            }
        } else {
            this.data = data;
        }

        // data is the same list object as this.data at this point, so the banner inserted above is
        // part of what the adapter shows.
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
        relativeLayout.setVisibility(View.GONE);
    }

    @Override
    public void showRetry() {
        relativeLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoad() {
        relativeLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
    }

    @Override
    public void showBanner(FindBannerBean findBannerBean) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null if onCreateView never ran, so it is checked before detaching.
        if (findPresenter != null) {
            findPresenter.onDetach();
        }
    }

    /**
     * 初始化发现的banner
     */
    private void initBanner() {
        BannerViewWarpperView.BannerViewHolder faxian = new BannerViewWarpperView.BannerViewHolder(getActivity(), BannerViewWarpperView.BannerType.FAXIAN);
        // If ShowUI has not run yet, this callback creates a fresh list with the banner at index
        // 0. When ShowUI later arrives, it finds that BannerBean at index 0 and moves it to the
        // front of the new list.
        faxian.setViewCreatedListener(new BannerViewWarpperView.ViewCreatedListener() {
            @Override
            public void onCreated(View view) {
                adapter.register(BannerBean.class, new FindHeaderViewBinder(view));
                if (data == null) {
                    data = new ArrayList();
                    adapter.setItems(data);
                }
                // Inserts at index 0 in every case, shifting any list items already shown down by
                // one.
                data.add(0, new BannerBean());
                adapter.notifyDataSetChanged();
            }
        });
        faxian.initView();
        faxian.trackExposure(true);
    }


    /**
     * 设置Title的高度，4.4以上有效
     *
     * @param view 根view
     */
    private void setTitleMargin(View view) {
        // The status bar spacer is sized only from API 19 on; on older versions the layout's own
        // height is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int height = getStatusBarHeight(getActivity());
            View statusView = view.findViewById(R.id.status_view);
            ((LinearLayout.LayoutParams) statusView.getLayoutParams()).height = height;
        }
    }

    /**
     * 获取状态栏的高度
     */
    private int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Reads the platform's status_bar_height dimension by name and converts it to pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }
}
