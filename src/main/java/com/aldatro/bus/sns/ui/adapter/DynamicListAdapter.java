/*
 * Backs a RecyclerView feed of DynamicListBean.DataBean items. Each item gets one of six integer
 * view types, and each type has its own binder. resolveItemType derives the type from three fields
 * of the item. onCreateViewHolder inflates the layout for that type, and onBindViewHolder creates
 * the matching binder on first use and configures it. The data list is shared state: setData,
 * appendData, setDividerEnabled, removeItem and replaceItem all change it, and setData and
 * appendData also pass it to the advert binder's presenter once display mode 2 has created that
 * binder. reportShow keeps one pending exposure record and may send the previous record to
 * ReportManager when the shown position changes.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.bean.BaseBean;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.adapter.item.DynamicListItemBinder;
import com.aldatro.bus.sns.adapter.item.DynamicPostBinder;
import com.aldatro.bus.sns.adapter.item.NewsItemBinder;
import com.aldatro.bus.sns.adapter.item.NewsListItemBinder;
import com.aldatro.bus.sns.adapter.item.VideoItemBinder;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.ShowReportBean;
import com.aldatro.bus.sns.dynamic.ReportManager;
import com.aldatro.bus.sns.advert.NewsListAdvertHelper;

import java.util.List;

public class DynamicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = DynamicListAdapter.class.getSimpleName();

    public interface DividerClickListener {
        void onDividerClick();

        void onTextClick(String tag);
    }

    private Context context;

    /**
     * Created only by setDisplayMode(2). While it is null, setData and appendData skip the
     * presenter and getVideoController returns null.
     */
    private DynamicPostBinder videoDelegate;

    private List<DynamicListBean.DataBean> dataList;

    private DynamicListItemBinder dynamicDelegate;

    private NewsItemBinder communityArticleDelegate;
    private VideoItemBinder communityNewsDelegate;

    private NewsListItemBinder newsDelegate;

    private DividerClickListener clickListener;

    /**
     * Index in dataList of the synthetic divider item, or -1 when there is none. setData resets
     * it, and removeItem shifts it.
     */
    private int dividerPosition = -1;

    private ShowReportBean showReport;

    /**
     * Passed as the column count to the dynamic and news binders on every bind. The value 2 also
     * creates videoDelegate.
     */
    private int displayMode;

    /**
     * Subtracted from every adapter position in the three-argument onBindViewHolder before the
     * data lookup. With an offset of 1, adapter position 3 binds dataList item 2.
     */
    private int headerOffset = 0;

    /**
     * Forwarded on every bind: to setShowAlbum on the dynamic binder and to setVisible on the news
     * binder.
     */
    private boolean autoPlay = true;

    public DynamicListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rows of view type 3 are bound through videoDelegate, which exists only after this has been
     * called with 2. For the presenter to see the first load, this must also run before setData.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        if (displayMode == 2 && videoDelegate == null) {
            videoDelegate = new DynamicPostBinder();
            videoDelegate.attachContext(context);
        }
    }

    public List<DynamicListBean.DataBean> getData() {
        return dataList;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later appends and divider changes
     * mutate that list. The presenter is cleared first and then given the whole list starting at
     * index 0.
     */
    public void setData(List<DynamicListBean.DataBean> list) {
        this.dataList = list;
        if (videoDelegate != null) {
            videoDelegate.getPresenter().clearState();
            videoDelegate.getPresenter().insertAdverts(dataList, 0);
        }
        dividerPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored. Otherwise dataList must already be set, because its size is read
     * first. With 10 existing items and 5 appended, the presenter starts at index 10. The inserted
     * range is measured after the presenter has run, so any entries it adds are counted too.
     */
    public void appendData(List<DynamicListBean.DataBean> list) {
        if (list != null) {
            int oldSize = dataList.size();

            dataList.addAll(list);

            if (videoDelegate != null) {
                videoDelegate.getPresenter().insertAdverts(dataList, oldSize);
            }
            notifyItemRangeInserted(oldSize, dataList.size() - oldSize);
        }
    }

    public void setHeaderOffset(int headerOffset) {
        this.headerOffset = headerOffset;
    }

    public NewsListAdvertHelper getVideoController() {
        if (videoDelegate != null && videoDelegate.getPresenter() != null) {
            return videoDelegate.getPresenter();
        }
        return null;
    }

    /**
     * Enabling appends a blank DataBean with item type 2 at the end and records its index; on a
     * null or empty list nothing is added. Disabling removes the item at the recorded index only
     * while that index is in range. Neither branch notifies the adapter.
     */
    public void setDividerEnabled(boolean enabled) {
        if (enabled) {
            if (dataList != null && dataList.size() > 0) {
                dividerPosition = dataList.size();
                DynamicListBean.DataBean dividerItem = new DynamicListBean.DataBean();
                dividerItem.setItemType(2);
                dataList.add(dividerItem);
            }
        } else {
            if (dividerPosition >= 0 && dividerPosition < getItemCount()) {
                dataList.remove(dividerPosition);
                dividerPosition = -1;
            }
        }
    }

    /**
     * If the divider sits at index 1 and item 0 is removed, the divider moves to index 0. It is
     * then removed as well, and a two-row removal is reported. Otherwise, removing an item before
     * the divider shifts it down: divider at 5, remove 2, divider now at 4. The final
     * notifyDataSetChanged rebinds every row in either case.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            dataList.remove(position);
        }
        if (dividerPosition == 1 && position == 0) {
            dataList.remove(0);
            dividerPosition = -1;
            notifyItemRangeRemoved(0, 2);
        } else {
            if (position < dividerPosition) {
                dividerPosition--;
            }
            notifyItemRemoved(position);
        }
        notifyDataSetChanged();
    }

    /**
     * The new bean is passed as the payload. The payload path of onBindViewHolder then rebinds
     * only the bottom area and clicks of dynamic rows, and only the click listeners of news rows,
     * not the whole row.
     */
    public void replaceItem(int position, DynamicListBean.DataBean data) {
        if (dataList != null) {
            dataList.set(position, data);
            notifyItemChanged(position, data);
        }
    }

    public void setClickListener(DividerClickListener listener) {
        this.clickListener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Repeat calls for the same position do nothing. On a new position, the previous record is
     * sent only if isOverExposure() reports true. A new record is then started with the current
     * time for the item at this position: objType is 2 for view type 4 rows and 1 for all others.
     * If the position is out of range, an unsent old record stays in place.
     */
    public void reportShow(int position) {
        if (showReport == null || showReport.getShowPosition() != position) {
            if (showReport != null && showReport.isOverExposure()) {
                ReportManager.getInstance().addRecord(4, showReport.getObjType(), showReport.getDynamicId());
                showReport = null;
            }
            DynamicListBean.DataBean data = getItem(position);
            if (data != null) {
                showReport = new ShowReportBean();
                showReport.setShowPosition(position);
                showReport.setDynamicId(data.getId());
                showReport.setShowTime(System.currentTimeMillis());
                if (getItemViewType(position) == 4) {
                    showReport.setObjType(2);
                } else {
                    showReport.setObjType(1);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        DynamicListBean.DataBean data = getItem(position);

        return resolveItemType(data);
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Returns null instead of throwing for positions outside the list; resolveItemType maps null
     * to view type 5.
     */
    public DynamicListBean.DataBean getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return dataList.get(position);
        }
        return null;
    }

    /**
     * Types 1 to 6 each inflate their own layout. Any other value returns a null holder, and
     * resolveItemType can yield other values when an item's type field is nonzero.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 5) {
            holder = new VideoItemBinder.VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_community_news_list, parent, false));
        } else if (viewType == 6) {
            holder = new NewsItemBinder.NewsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_community_article_list, parent, false));
        } else if (viewType == 1) {
            holder = new DynamicListItemBinder.DynamicListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dynamic_list, parent, false));
        } else if (viewType == 2) {
            holder = new DividerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dynamic_list_divider, parent, false));
        } else if (viewType == 3) {
            holder = new DynamicPostBinder.PostViewHolder(LayoutInflater.from(context).inflate(R.layout.item_advert_list, parent, false));
        } else if (viewType == 4) {
            holder = new NewsListItemBinder.NewsListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_news_list, parent, false));
        }
        return holder;
    }

    /**
     * RecyclerView calls this three-argument form. An empty payload delegates to the full bind
     * with the header-adjusted index.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        int index = position - headerOffset;
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, index);
        } else {
            // Only the first payload is read, and it is cast to DataBean.
            DynamicListBean.DataBean data = (DynamicListBean.DataBean) payloads.get(0);
            if (data != null && holder != null) {
                if (holder instanceof DynamicListItemBinder.DynamicListViewHolder) {
                    DynamicListItemBinder.DynamicListViewHolder viewHolder = (DynamicListItemBinder.DynamicListViewHolder) holder;
                    // dynamicDelegate and newsDelegate are created only by full binds, so a
                    // partial bind relies on an earlier full bind of the same row type.
                    dynamicDelegate.bindBottom(viewHolder, data, index);
                    dynamicDelegate.bindClick(index, data, viewHolder);
                } else if (holder instanceof NewsListItemBinder.NewsListViewHolder) {
                    NewsListItemBinder.NewsListViewHolder viewHolder = (NewsListItemBinder.NewsListViewHolder) holder;
                    newsDelegate.bindClickListeners(index, data, viewHolder);
                }
            }
        }
    }

    /**
     * Binders are created with the context on first use and then reused for every row of their
     * type. A divider row (type 2) gets only a click listener that forwards to onDividerClick.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DynamicListBean.DataBean data = getItem(position);

        int viewType = getItemViewType(position);

        if (viewType == 5) {
            if (communityNewsDelegate == null) {
                communityNewsDelegate = new VideoItemBinder();
                communityNewsDelegate.attachContext(context);
            }
            communityNewsDelegate.bindViewHolder(holder, data, position);
        } else if (viewType == 6) {
            if (communityArticleDelegate == null) {
                communityArticleDelegate = new NewsItemBinder();
                communityArticleDelegate.attachContext(context);
            }
            communityArticleDelegate.bindViewHolder(holder, data, position);
        } else if (viewType == 2) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onDividerClick();
                    }
                }
            });
        } else if (viewType == 3) {
            videoDelegate.bindViewHolder(holder, data, position);
        } else if (viewType == 1) {
            if (dynamicDelegate == null) {
                dynamicDelegate = new DynamicListItemBinder();
                dynamicDelegate.attachContext(context);
            }
            // Mode, listeners and the auto-play flag are pushed again on every bind. Changes made
            // through the setters therefore reach rows bound afterwards.
            dynamicDelegate.setColumnCount(displayMode);
            if (clickListener != null) {
                dynamicDelegate.setTagListener(clickListener);
            }
            dynamicDelegate.setShowAlbum(autoPlay);
            dynamicDelegate.setItemListener(itemListener);
            dynamicDelegate.bindViewHolder(holder, data, position);
        } else if (viewType == 4) {
            if (newsDelegate == null) {
                newsDelegate = new NewsListItemBinder();
                newsDelegate.attachContext(context);
            }
            newsDelegate.setColumnCount(displayMode);
            if (clickListener != null) {
                newsDelegate.setCommentCallback(clickListener);
            }
            newsDelegate.setVisible(autoPlay);
            newsDelegate.setHeaderCallback(itemListener);
            newsDelegate.bindViewHolder(holder, data, position);
        }
    }

    /**
     * A null item yields 5. A nonzero item type is used as is. Type 0 maps by list display type:
     * up to 100 gives 1, 101 to 200 gives 4, and above 200 leaves 0. App list style type then
     * overrides all of these: 100 gives 6 and 300 gives 5. Example: type 0, display type 150,
     * style 0 gives 4; the same item with style 300 gives 5. This override applies even to divider
     * items.
     */
    private int resolveItemType(DynamicListBean.DataBean data) {
        int viewType = 5;
        if (data != null) {
            viewType = data.getItemType();
            if (viewType == 0) {
                int dynamicType = data.getList_display_type();
                if (dynamicType <= 100) {
                    viewType = 1;
                } else if (dynamicType >= 101 && dynamicType <= 200) {
                    viewType = 4;
                }
            }
            if (data.getApp_list_style_type() == 100) {
                viewType = 6;
            } else if (data.getApp_list_style_type() == 300) {
                viewType = 5;
            }
        }
        return viewType;
    }

    public static class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }

    }

    public interface DynamicItemListener {

        /**
         * 删除指定position的item
         */
        void onItemRemove(int position);
        /**
         * 更换指定position的数据
         */
        void onItemChange(int position, BaseBean data);
    }

    /**
     * Handed to the dynamic and news binders. Their rows can call back to be removed through
     * removeItem, or to be rebound with new data as a payload.
     */
    private DynamicItemListener itemListener = new DynamicItemListener() {
        @Override
        public void onItemRemove(int position) {
            DynamicListAdapter.this.removeItem(position);
        }

        @Override
        public void onItemChange(int position, BaseBean data) {
            notifyItemChanged(position, data);
        }
    };

}
