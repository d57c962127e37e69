/*
 * Supplies banner pages to a pager through RecyclingPagerAdapter, where each page is a single
 * center-cropped ImageView showing the cover of the BannerBean at the matching list index. Tapping
 * a page reports the index and bean to a BannerClickListener. In infinite-loop mode the page count
 * becomes Integer.MAX_VALUE, and each page position is mapped back into the list modulo the cached
 * size, so size must follow the list; setDataList and notifyDataSetChanged refresh it.
 * setInfiniteLoop returns the adapter so it can be chained after construction.
 */
package com.evvenix.evvenix_find_center.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvenix.AppConstants;
import com.evvenix.evvenix_find_center.data.bean.BannerBean;
import com.evvenix.base.StringIntCallback;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.support.lib.autoScrollViewpager.RecyclingPagerAdapter;
import com.common.R;

import java.util.List;

public class FindBannerAdapter extends RecyclingPagerAdapter {

    public static final String REDRECT_TYPE_ADVERT = "advert"; // 广告

    private List<BannerBean> mList;

    private String TAG;
    private String mGame;
    private BannerClickListener mBannerClickListener;
    private AdvertClickListener mAdvertClickListener;
    private StringIntCallback advertItemShowListener;
    private boolean isInfiniteLoop;
    /**
     * Cached list length used as the divisor in getActualPosition; the constructor, setDataList
     * and notifyDataSetChanged set it, but setmList does not.
     */
    private int size;
    private Context context;

    /**
     * Swaps the list without recounting size or notifying the pager; call notifyDataSetChanged
     * afterwards so size and the page count follow the new list.
     */
    public void setmList(List<BannerBean> mList) {
        this.mList = mList;
    }

    /**
     * Reads list.size() at once, so the list must be non-null; looping stays off until
     * setInfiniteLoop(true).
     */
    public FindBannerAdapter(Context context, List<BannerBean> list) {
       this.context = context;
       mList = list;
       size = list.size();
       isInfiniteLoop = false;
    }

    public void setDataList(List<BannerBean> mList) {
        this.mList = mList;
        this.size = mList.size();
        notifyDataSetChanged();
    }

    public int getSize() {
        return size;
    }

    public void setAdvertClickListener(AdvertClickListener listener) {
        this.mAdvertClickListener = listener;
    }

    public void setAdvertItemShowListener(StringIntCallback listener, String tag) {
        advertItemShowListener = listener;
        TAG = tag;
    }

    public void setBannerClickListener(BannerClickListener listener) {
        this.mBannerClickListener = listener;
    }

    public void setGame(String game) {
        this.mGame = game;
    }

    private int getHeight(int height) {

        if (height <= 0) return 0;
        return 2500;
    }

    /**
     * Reads the screen width in pixels from the default display's metrics, and returns 0 when the
     * context is not an Activity.
     */
    private int getWidth() {
        int width = 0;
        if (context instanceof Activity) {
            Activity mContext = (Activity) context;
            DisplayMetrics dm = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
        }
        return width;
    }

    /**
     * With looping on, the pager sees Integer.MAX_VALUE pages so it can keep scrolling; with
     * looping off it sees the real list length.
     */
    @Override
    public int getCount() {
        //ViewPager是无线循环
        return isInfiniteLoop ? Integer.MAX_VALUE : mList.size();
    }

    /**
     * Recounts size before the base class notifies, so later getView calls take the modulo against
     * the new length.
     */
    @Override
    public void notifyDataSetChanged() {
        size = mList.size();
        super.notifyDataSetChanged();
    }

    /**
     * Maps a pager position to a list index: with looping on and size 3, position 7 gives 7 % 3 =
     * 1; with looping off the position is used unchanged.
     */
    private int getActualPosition(int realPosition) {
        // 无线循环取模
        return isInfiniteLoop ? realPosition % size : realPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        // A new page is a plain ImageView with its holder stored under R.id.tag_first; a recycled
        // view gets its holder back from that same tag.
        if (convertView == null) {
            holder = new ViewHolder();

            holder.imageView = new ImageView(context);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            convertView = holder.imageView;
            convertView.setTag(R.id.tag_first, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }
        // Any exception while loading the image or wiring the click is caught and dropped, so the
        // method still returns the view.
        try {
             // Resets the recycled ImageView before the asynchronous load so the previous banner
             // does not stay visible while the new cover arrives.
             holder.imageView.setImageResource(R.drawable.img_placeholder_large);
            holder.imageView.setImageBitmap(null);
            ImageLoader.getInstance().loadImageWithCallback(context, mList.get(getActualPosition(position)).getCover_url(),
                    holder.imageView,
                    AppConstants.plainOptions, AppConstants.createScaleListener());

            if (mList != null && mList.size() > 0) {
                // The bean for clicks is picked with position % mList.size(), which matches
                // getActualPosition while size equals the list length, e.g. 7 % 3 = 1 for both.
                final BannerBean bean = mList.get(position % mList.size());
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mBannerClickListener != null) {
                            mBannerClickListener.onItemClick(getActualPosition(position), bean);
                        }
                    }
                });
            }

        } catch (Exception e) {
        }

        return convertView;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained; it does not notify the pager itself.
     */
    public FindBannerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private class ViewHolder {
        ImageView imageView;
    }

    public interface BannerClickListener {
        void onItemClick(int position, BannerBean data);
    }

    public interface AdvertClickListener {
        void onItemClick(int position, BannerBean data);
    }
}
