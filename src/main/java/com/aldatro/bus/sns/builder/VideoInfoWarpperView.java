/*
 * Shows a feed item's detail (title, author with source, publish time and description) in an
 * inflated item_video_detail layout, and loads the full detail through DynamicDao. play casts the
 * holder's data to DynamicListBean.DataBean, sets a layout manager on the refresh view's
 * RecyclerView, and requests the detail with code 109. On success, code 109 stores the returned
 * bean, binds it and notifies the listener, while code 110 from requestDetailRetry stores it and
 * notifies without rebinding. The bean field is shared by the long-click copy handler, bindData
 * and both request methods, so a request needs bean to be set first. onError marks the refresh
 * view as failed and, for error code 603, shows a message and finishes the host Activity.
 */
package com.aldatro.bus.sns.builder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.WrapLinearLayoutManager;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.Logger;
import com.evvenix.utils.TimeUtils;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicBaseBean;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.dynamic.VisibleItemTracker;
import com.aldatro.bus.sns.ui.view.popup.CopyHintPopup;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemHolder;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemWarpperView;

public class VideoInfoWarpperView extends ItemWarpperView {
    private static final String TAG = "DynamicHeaderView";
    public VideoInfoWarpperView(Context context) {
        super(context);
    }

    public VideoInfoWarpperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoInfoWarpperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static class VideoInfoHolder extends ItemHolder implements AdvertDataListener, VisibleItemTracker.VisibleItemListener {
        private VideoInfoListener listener;
        private Context context;
        private LinearLayout container;
        private TextView titleView;
        private TextView timeView;
        private TextView contentView;
        private TextView authorView;
        private DynamicListBean.DataBean bean;

        /**
         * initViews runs before this.context is assigned, but the long-click listener reads the
         * field only at click time, so it sees the stored context. The DAO reports back to this
         * holder as its AdvertDataListener.
         */
        public VideoInfoHolder(Context context) {
            initViews(context);
            this.context = context;
            dynamicDao = new DynamicDao();
            dynamicDao.setListener(this);
        }

        private void initViews(Context context) {
            // Inflated with no parent; getContentContainer hands this container to the caller to
            // attach.
            container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_video_detail, null);
            // The field named timeView holds the R.id.title view and titleView holds
            // R.id.publish_time; bindData writes the title into timeView and the formatted time
            // into titleView, which matches the layout ids.
            timeView = (TextView) container.findViewById(R.id.title);
            titleView = (TextView) container.findViewById(R.id.publish_time);
            authorView = (TextView) container.findViewById(R.id.user_name);
            contentView = (TextView) container.findViewById(R.id.content_text);
            contentView.setMaxLines(800);

            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    // The popup is offered only when a bean is set and its content field is
                    // non-empty, yet it copies the text shown in contentView, which bindData fills
                    // from the description.
                    if (bean != null && !TextUtils.isEmpty(bean.getContent())) {
                        new CopyHintPopup(VideoInfoHolder.this.context).showCopyHint(v, contentView.getText().toString());
                        return true;
                    } else {
                        // Returning false leaves the long click unconsumed, so other handlers can
                        // act on it.
                        return false;
                    }
                }
            };
            contentView.setOnLongClickListener(longClickListener);
        }

        /**
         * Requires data to be a DynamicListBean.DataBean with an id, because requestDetail
         * reads bean.getId().
         */
        @Override
        public void play() {
            WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(context);
            // getRefreshView is inherited; its RecyclerView gets a new WrapLinearLayoutManager on
            // every play call.
            getRefreshView().getRecyclerView().setLayoutManager(layoutManager);
            bean = (DynamicListBean.DataBean) data;
            requestDetail();
        }

        @Override
        public void pause() {
            if (dynamicDao != null) {
                // Passes the same TAG that the detail requests are tagged with.
                dynamicDao.onDestroy(VideoInfoWarpperView.TAG);
            }
        }

        public void bindData(DynamicListBean.DataBean bean) {
            if (bean != null) {
                StringBuilder builder = new StringBuilder();
                // Author and source are joined as author@source: author "A" with source "B" gives
                // "A@B", a null author gives "@B", and an empty source adds nothing.
                if (bean.getAuthor() != null) {
                    builder.append(bean.getAuthor());
                }
                if (!TextUtils.isEmpty(bean.getSource())) {
                    builder.append("@").append(bean.getSource());
                }
                authorView.setText(builder.toString());
                // The null check is on the argument, but the title is read from this.bean; in
                // onSuccess both refer to the same object, because bean is assigned before
                // bindData is called.
                timeView.setText(bean.getTitle() != null ? this.bean.getTitle() : "");
                String content = bean.getDescription();
                // An empty description hides the view entirely instead of leaving a blank line.
                if (TextUtils.isEmpty(content)) {
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(content);
                }
                titleView.setText(TimeUtils.formatTime(bean.getPublish_time()));
            }
        }

        public void requestDetail() {
            // Request code 109 routes the response to the first case in onSuccess, which also
            // binds the views.
            dynamicDao.getNewsDetail(109, TAG, bean.getId(), false);
        }

        public void requestDetailRetry() {
            // Code 110 routes to the retry case, which updates bean and calls onDetailRetried
            // without calling bindData.
            dynamicDao.getNewsDetail(110, TAG, bean.getId(), false);
        }

        @Override
        public void onTopItemChanged(View view, int height) {

        }

        @Override
        public void onRangeChanged(int start, int end) {

        }

        @Override
        public void onSuccess(int requestCode, BaseBean response) {
            switch (requestCode) {
                case 109:
                    Logger.error("REQUEST_CODE_TEEN");
                    // A null response or null data leaves bean and the views unchanged and skips
                    // the listener.
                    DynamicBaseBean dynamicBaseBean = (DynamicBaseBean) response;

                    if (dynamicBaseBean != null && dynamicBaseBean.getData() != null) {
                        bean = dynamicBaseBean.getData();
                        bindData(dynamicBaseBean.getData());
                        if (listener != null) {
                            listener.onDetailLoaded(dynamicBaseBean.getData());
                        }
                    }
                    break;
                case 110:
                    dynamicBaseBean = (DynamicBaseBean) response;
                    if (dynamicBaseBean != null && dynamicBaseBean.getData() != null) {
                        bean = dynamicBaseBean.getData();
                        if (listener != null) {
                            listener.onDetailRetried(dynamicBaseBean.getData());
                        }
                    }
                    break;
                // Any other request code is ignored.
                default:
                    break;
            }
        }

        @Override
        public void onStart(int requestCode) {

        }

        @Override
        public void onError(VolleyError error, int requestCode) {
            // Every error, whatever its request code, first puts the refresh view into its
            // load-failed state.
            getRefreshView().onLoadFailed(true, true);
            // Only error code "603" gets further handling: a dynamic_not_exist toast and finishing
            // the host, which needs context to be an Activity.
            if (error != null && "603".equals(error.getmErrorCode())) {
                ToastUtils.showShortToast(context, context.getString(R.string.dynamic_not_exist));
                ActivityLauncher.finishActivity((Activity) context);
            }
        }

        /**
         * onSuccess calls this only when a listener has been set through setListener.
         */
        public interface VideoInfoListener {
            void onDetailLoaded(DynamicListBean.DataBean bean);

            void onDetailRetried(DynamicListBean.DataBean bean);
        }

        public void setListener(VideoInfoListener listener) {
            this.listener = listener;
        }


        public View getContentContainer() {
            return container;
        }
        public DynamicListBean.DataBean getBean() {
            return bean;
        }

        /**
         * Assigned only in the constructor, so the null check in pause passes once construction
         * has finished.
         */
        private DynamicDao dynamicDao;
    }
}
