/*
 * Shows a list of AdvertBean items as full-size ImageViews in a pager, loading each image by URL
 * and routing a tap to a page chosen by the item's redirect type. Views come from
 * RecyclingPagerAdapter, which hands getView a recycled ImageView or null. With loopEnabled the
 * count becomes Integer.MAX_VALUE and each position is folded back onto the list by modulo, so the
 * cached advertCount must match the list before pages are built. Clicks go to itemClickListener
 * when one is set; otherwise the adapter tracks the click and opens pages itself, passing redirect
 * type "advert" on to advertClickListener.
 */
package com.evvenix.support.lib.autoScrollViewpager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvenix.AppConstants;
import com.evvenix.ClickTracker;
import com.evvenix.base.AppManager;
import com.evvenix.base.StringIntCallback;
import com.evvenix.bean.AdvertBean;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.utils.Logger;
import com.resource.R;

import java.util.List;

/**
 * 广告位Adapter
 */
public class AdvertPagerAdapter extends RecyclingPagerAdapter {
    /**
     * Same string as the redirect type that counts an impression in getView and hands a click to
     * advertClickListener.
     */
    public static final String ADVERT_TYPE = "advert";
    private Context context;
    private List<AdvertBean> adverts;
    /**
     * Cached list size used as the modulus in toRealPosition; the constructor, updateAdverts and
     * notifyDataSetChanged refresh it, setAdverts does not.
     */
    private int advertCount;
    private OnItemClickListener itemClickListener;
    private OnAdvertClickListener advertClickListener;
    private StringIntCallback impressionTracker;
    private String trackingKey;
    private String gameName;
    /**
     * When true, getCount reports Integer.MAX_VALUE so the pager can keep scrolling forward
     * through repeated copies of the list.
     */
    private boolean loopEnabled;

    /**
     * Swaps the list without recounting or notifying; advertCount catches up at the next
     * notifyDataSetChanged.
     */
    public void setAdverts(List<AdvertBean> adverts) {
        this.adverts = adverts;
    }

    /**
     * The list must be non-null because its size is read here; looping starts off.
     */
    public AdvertPagerAdapter(final Context context, List<AdvertBean> adverts) {
        this.context = context;
        this.adverts = adverts;
        this.advertCount = adverts.size();
        this.loopEnabled = false;
    }

    /**
     * The overridden notifyDataSetChanged recounts again and reclaims recycled views before the
     * pager rebuilds its pages.
     */
    public void updateAdverts(List<AdvertBean> adverts) {
        this.adverts = adverts;
        this.advertCount = adverts.size();
        this.notifyDataSetChanged();
    }


    public int getAdvertCount() {
        return this.advertCount;
    }

    public void setAdvertClickListener(OnAdvertClickListener listener) {
        this.advertClickListener = listener;
    }

    public void setImpressionTracker(StringIntCallback impressionTracker, String key) {
        this.impressionTracker = impressionTracker;
        this.trackingKey = key;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    private int getAutoScrollDelay(int index) {
        return index <= 0 ? 0 : 2500;
    }

    /**
     * Only an Activity context can report the display width; any other context yields 0.
     */
    private int getScreenWidth() {
        if (this.context instanceof Activity) {
            Activity activity = (Activity) this.context;
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        } else {
            return 0;
        }
    }

    public int getCount() {
        return this.loopEnabled ? Integer.MAX_VALUE : this.adverts.size();
    }

    /**
     * Recounts before the superclass reclaims scrap views and tells the pager, so toRealPosition
     * already uses the new size.
     */
    public void notifyDataSetChanged() {
        this.advertCount = this.adverts.size();
        super.notifyDataSetChanged();
    }

    /**
     * Folds a virtual position onto the list: with loop on and 3 adverts, position 7 maps to 7 % 3
     * = 1; with loop off the position is already in range and is returned as is.
     */
    private int toRealPosition(int position) {
        return this.loopEnabled ? position % this.advertCount : position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        AdvertPagerAdapter.ViewHolder holder;
        // A new page view is the ImageView itself; its holder is kept under the R.id.tag_first tag
        // so a recycled view can be rebound without building anything.
        if (convertView == null) {
            holder = new AdvertPagerAdapter.ViewHolder();
            holder.imageView = new ImageView(this.context);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView = holder.imageView;
            convertView.setTag(R.id.tag_first, holder);
        } else {
            holder = (AdvertPagerAdapter.ViewHolder) convertView.getTag(R.id.tag_first);
        }

        // Each time a page for an "advert" item is built, the tracker gets trackingKey with value
        // 0; any exception here, such as a modulo by zero on an empty list, is dropped so the page
        // is still built.
        try {
            if ("advert".equals(this.adverts.get(position % this.adverts.size()).getRedirect_type()) && this.impressionTracker != null) {
                this.impressionTracker.onValueChanged(this.trackingKey, 0);
            }
        } catch (Exception e) {

        }

        try {
            holder.imageView.setImageResource(R.drawable.img_placeholder_large);
            holder.imageView.setImageBitmap(null);
            // The URL comes from the folded position, the same advert the click handler below
            // captures.
            ImageLoader.getInstance().loadImageWithCallback(this.context, this.adverts.get(this.toRealPosition(position)).getImage_url(), holder.imageView, AppConstants.plainOptions, AppConstants.createScaleListener());

            if (this.adverts != null && this.adverts.size() > 0) {
                final AdvertBean advert = this.adverts.get(position % this.adverts.size());
                // The listener is set again on every bind, so a recycled view always acts on the
                // advert it now shows.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Bundle params;
                        // A host-supplied item listener takes over every tap; the built-in
                        // tracking and navigation below run only without one.
                        if (AdvertPagerAdapter.this.itemClickListener != null) {
                            AdvertPagerAdapter.this.itemClickListener.onItemClick(AdvertPagerAdapter.this.toRealPosition(position), advert);
                        } else {
                            // The banner is named by its 1-based slot, e.g. position 0 is reported
                            // as banner1.
                            ClickTracker.trackClick(AdvertPagerAdapter.this.context, "a_zybtj_recommend_banner", "banner" + (AdvertPagerAdapter.this.toRealPosition(position) + 1));
                            params = new Bundle();
                            String redirectType = advert.getRedirect_type();

                            // Type "0" and any type not matched below open nothing.
                            if (!"0".equals(redirectType)) {
                                if ("1".equals(redirectType)) {
                                    params.putString("topic_id", advert.getRedirect_data());
                                    // The game name is added only when setGameName supplied one.
                                    if (gameName != null) {
                                        params.putString("game", gameName);
                                    }

                                    AppManager.getInstance().getUserCache().openPage((Activity) context, 0, params);
                                } else if ("2".equals(redirectType)) {
                                    params.putString("url", advert.getRedirect_data());
                                    AppManager.getInstance().getUserCache().openPage((Activity) context, 2, params);
                                } else if ("3".equals(redirectType)) {
                                    params.putString("topic_id", advert.getRedirect_data());
                                    if (gameName != null) {
                                        params.putString("game", gameName);
                                    }

                                    AppManager.getInstance().getUserCache().openPage((Activity) context, 3, params);
                                } else if ("4".equals(redirectType)) {
                                    // A room id that is empty or "0" opens the page without a
                                    // room; otherwise the id is passed under room_id.
                                    if (!TextUtils.isEmpty(advert.getRedirect_data()) && !"0".equals(advert.getRedirect_data())) {
                                        params = new Bundle();
                                        params.putString("room_id", advert.getRedirect_data());
                                        AppManager.getInstance().getUserCache().openPage((Activity) context, 8, params);
                                    } else {
                                        AppManager.getInstance().getUserCache().openPage((Activity) context, 9, new Bundle());
                                    }
                                } else if ("5".equals(redirectType)) {
                                    params.putString("subject_id", advert.getRedirect_data());
                                    AppManager.getInstance().getUserCache().openPage((Activity) context, 6, params);
                                } else if ("advert".equals(redirectType)) {
                                    // Without an advert listener the tap is only logged.
                                    if (AdvertPagerAdapter.this.advertClickListener == null) {
                                        Logger.error("Advert click listener is missing!");
                                    } else {
                                        AdvertPagerAdapter.this.advertClickListener.onAdvertClick(AdvertPagerAdapter.this.toRealPosition(position), advert);
                                    }
                                } else if ("6".equals(redirectType)) {
                                    // As with type "4", an empty or "0" value falls back to a page
                                    // opened with an empty Bundle.
                                    if (!TextUtils.isEmpty(advert.getRedirect_data()) && !"0".equals(advert.getRedirect_data())) {
                                        params = new Bundle();
                                        params.putString("define_id", advert.getRedirect_data());
                                        AppManager.getInstance().getUserCache().openPage((Activity) context, 12, params);
                                    } else {
                                        AppManager.getInstance().getUserCache().openPage((Activity) context, 13, new Bundle());
                                    }
                                } else if ("7".equals(redirectType)) {
                                    // Types "7" to "9" open pages from the data store instead of
                                    // the user cache; only "8" passes data, as match_id.
                                    AppManager.getInstance().getDataStore().openPage((Activity) context, 1, (Bundle) null);
                                } else if ("8".equals(redirectType)) {
                                    params = new Bundle();
                                    params.putString("match_id", advert.getRedirect_data());
                                    AppManager.getInstance().getDataStore().openPage((Activity) context, 2, params);
                                } else if ("9".equals(redirectType)) {
                                    AppManager.getInstance().getDataStore().openPage((Activity) context, 6, (Bundle) null);
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {

        }

        // The view is returned even if loading or binding threw, since both exceptions are caught
        // above.
        return convertView;
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    /**
     * Returns this so it can be chained after the constructor; getCount depends on the flag, so
     * set it before the adapter is attached or call notifyDataSetChanged afterwards.
     */
    public AdvertPagerAdapter setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
        return this;
    }

    private class ViewHolder {
        ImageView imageView;

        private ViewHolder() {
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, AdvertBean advertBean);
    }

    public interface OnAdvertClickListener {
        void onAdvertClick(int position, AdvertBean advertBean);
    }
}
