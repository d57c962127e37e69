/*
 * Hosts a list item showing an auto-scrolling banner carousel with page dots for one of three
 * screens, chosen by BannerType. BannerViewHolder asks BannerPresenter for the banner list and
 * AdvertManager for an advert, keyed by the type's section name and mode key. When the presenter
 * calls back onBannerLoaded, one advert image is spliced into the list. The pager and dot row are
 * built on the first non-empty load and refreshed on later ones. Clicks go to AdvertManager for
 * the advert and to BannerJumper for ordinary banners. initView must run before onBannerLoaded,
 * because the content view it inflates is used there.
 */
package com.aldatro.bus.base.builder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.advert.activity.AdvertManager;
import com.evvenix.advert.activity.AdvertPicCache;
import com.evvenix.advert.bean.AdvertDetailBean;
import com.evvenix.advert.bean.ImageDetailBean;
import com.evvenix.advert.bean.MaterialsDetailBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.lib.autoScrollViewpager.AutoScrollViewPager;
import com.evvenix.support.lib.ucm.UcmManager;
import com.aldatro.bus.base.R;
import com.aldatro.bus.base.banner.BannerCallback;
import com.aldatro.bus.base.banner.BannerPresenter;
import com.aldatro.bus.base.bean.BannerListBean;
import com.aldatro.bus.base.ui.adapter.BannerPagerAdapter;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemHolder;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemWarpperView;

import java.util.List;
import java.util.Map;

public class BannerViewWarpperView extends ItemWarpperView {

    /**
     * Config JSON mapping each type key to the string "1" when that banner is switched on.
     * isSwitchOn reads it.
     */
    private static final String SWITCH_CONFIG_KEY = "f_banner_switch";
    /**
     * Config JSON mapping each type key to the list index where the advert is inserted, as a
     * string.
     */
    private static final String POSITION_CONFIG_KEY = "f_banner_advert_position";
    /**
     * Type keys used to look up entries in both config maps.
     */
    private static final String ZIXUN_KEY = "zixun";
    private static final String ZHUANJI_KEY = "zhuanji";
    private static final String FAXIAN_KEY = "faxian";

    /**
     * Picks the section name sent to the presenter, the config type key and the advert mode key.
     */
    public enum BannerType {
        ZIXUN, ZHUANJI, FAXIAN
    }

    public interface ViewCreatedListener {
        void onCreated(View view);
    }

    /**
     * Keeps state across loads: a null viewPager means the carousel has not been built yet.
     * advertDetail holds the advert last inserted.
     */
    public static class BannerViewHolder extends ItemHolder implements BannerCallback {
        private Context context;
        private BannerType bannerType;
        private BannerPresenter tracker;
        private AdvertManager advertManager;
        private View contentView;
        private AutoScrollViewPager viewPager;
        private BannerJumper jumper;
        private AdvertDetailBean advertDetail;
        /**
         * Pager height in pixels. Zero or less keeps the layout's own height.
         */
        private int heightPx;
        private ViewCreatedListener viewCreatedListener;
        private AdvertDataListener volleyListener;

        public BannerViewHolder(Context context, BannerType bannerType) {
            this.context = context;
            this.bannerType = bannerType;
            // The holder registers itself as the callback, so results of loadBanner come back to
            // onBannerLoaded.
            tracker = new BannerPresenter();
            tracker.setCallback(this);
            advertManager = new AdvertManager(context);
        }

        @Override
        public void initView() {
            createContentView();
        }

        private void createContentView() {
            // Inflated without a parent. The view is handed out only through ViewCreatedListener
            // on the first non-empty load.
            contentView = LayoutInflater.from(context).inflate(R.layout.item_recommend_banner, null, false);
        }

        @Override
        public void onRecycle() {

        }

        public void setHeight(int height) {
            this.heightPx = height;
        }

        public void setViewCreatedListener(ViewCreatedListener viewCreatedListener) {
            this.viewCreatedListener = viewCreatedListener;
        }

        /** A screen that also hears of each banner load (request 103) once the banner has shown it. */
        public void setVolleyListener(AdvertDataListener volleyListener) {
            this.volleyListener = volleyListener;
        }

        /**
         * Starts both loads at once: the banner list for the section and the advert for the mode
         * key. Example: ZHUANJI sends section "album" and mode key "BANNER_ZHUANJI_MODE".
         */
        public void trackExposure(boolean showToast) {
            if (tracker != null) {
                // The default also covers a null bannerType.
                String section = "indexFlashBox";
                if (bannerType == BannerType.ZIXUN) {
                    section = "indexFlashBox";
                } else if (bannerType == BannerType.ZHUANJI) {
                    section = "album";
                } else if (bannerType == BannerType.FAXIAN) {
                    section = "discovery";
                }
                tracker.loadBanner(section, showToast);
            }
            if (advertManager != null) {
                advertManager.requestAdvert(getModeKey());
            }
        }

        private boolean isSwitchOn() {
            JSONObject json = JSONObject.parseObject(UcmManager.getInstance().getConfig(SWITCH_CONFIG_KEY));
            Map switchMap = JSONObject.toJavaObject(json, Map.class);
            String key = getTypeKey();
            // Only the string "1" counts as on. A missing key, a numeric 1 or a missing config all
            // give false.
            return switchMap != null && "1".equals(switchMap.get(key));
        }

        private String getTypeKey() {
            // Returns an empty key when bannerType is null.
            String key = "";
            if (bannerType == BannerType.ZIXUN) {
                key = ZIXUN_KEY;
            } else if (bannerType == BannerType.ZHUANJI) {
                key = ZHUANJI_KEY;
            } else if (bannerType == BannerType.FAXIAN) {
                key = FAXIAN_KEY;
            }
            return key;
        }

        private String getModeKey() {
            // The default also covers a null bannerType.
            String key = "FLASH_BOX_MODE";
            if (bannerType == BannerType.ZIXUN) {
                key = "FLASH_BOX_MODE";
            } else if (bannerType == BannerType.ZHUANJI) {
                key = "BANNER_ZHUANJI_MODE";
            } else if (bannerType == BannerType.FAXIAN) {
                key = "BANNER_FAXIAN_MODE";
            }
            return key;
        }

        @Override
        public void onBannerLoaded(BaseBean data) {
            BannerListBean bannerListBean = (BannerListBean) data;
            // A null or empty list returns before touching any view, so the carousel already shown
            // stays as it was.
            if (bannerListBean == null
                    || bannerListBean.getData() == null
                    || bannerListBean.getData().size() <= 0) {
                return;
            }
            LinearLayout ovalLayout = (LinearLayout) contentView.findViewById(R.id.advert_oval_layout);
            List<BannerListBean.DataBean> results111 = bannerListBean.getData();
            // Mutates the list in place before it reaches the adapter and the dot count, so the
            // advert gets its own page and dot.
            insertAdvert(results111);
            if (viewPager == null) {
                if (viewCreatedListener != null) {
                    viewCreatedListener.onCreated(contentView);
                }
                viewPager = (AutoScrollViewPager) contentView.findViewById(R.id.advert_viewpager);
                // The layout params are changed in place before the adapter is set.
                if (heightPx > 0) {
                    ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                    params.height = heightPx;
                }
                BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(context, results111);
                pagerAdapter.setOnBannerClickListener(new BannerPagerAdapter.OnBannerClickListener() {
                    //显示回调
                    @Override
                    public void onItemShow(int position, BannerListBean.DataBean itemBean) {
                        // Only advert items report a show. They report advertDetail, the single
                        // advert saved by insertAdvert.
                        if (itemBean.isAdvert()) {
                            advertManager.onAdvertShow(advertDetail);
                        }
                    }

                    @Override
                    public void onItemClick(int position, BannerListBean.DataBean itemBean) {
                        if (itemBean.isAdvert()) {
                            advertManager.onAdvertClick((Activity) context, advertDetail);
                        } else {
                            // One jumper is created lazily and then reused, with its url replaced
                            // on each click.
                            if (jumper == null) {
                                jumper = new BannerJumper(context, itemBean.getJump_content());
                            } else {
                                jumper.setUrl(itemBean.getJump_content());
                            }
                            jumper.handleJump();
                        }
                    }
                });
                viewPager.setAdapter(pagerAdapter);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    int position = 0;
                    int positionOld = 0;

                    @Override
                    public void onPageSelected(int position2) {
                        // The page index is folded into the item range with modulo. Example: with
                        // 4 items, page 6 lights dot 2. A zero count skips the update.
                        int count = pagerAdapter.getCount();
                        if (count == 0) {
                            return;
                        } else {
                            position = position2 % count;
                        }
                        int size = ovalLayout.getChildCount();
                        // Each dot index is checked against the current dot count before its child
                        // is fetched. The old dot is switched off before the new one is lit.
                        if (positionOld < size) {
                            View oldView = ovalLayout.getChildAt(positionOld);
                            View oldDot = oldView.findViewById(R.id.ad_item_v);
                            oldDot.setBackgroundResource(R.drawable.wljx_zx_spot_ic_d);
                        }
                        if (position < size) {
                            View newView = ovalLayout.getChildAt(position);
                            View nowDot = newView.findViewById(R.id.ad_item_v);
                            nowDot.setBackgroundResource(R.drawable.wljx_zx_spot_ic_p);
                        }
                        positionOld = position;
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
                pagerAdapter.startAutoScroll(true);
                pagerAdapter.notifyDataSetChanged();
            } else {
                ((BannerPagerAdapter) viewPager.getAdapter()).updateData(results111);
            }
            ovalLayout.removeAllViewsInLayout();
            if (ovalLayout != null) {
                LayoutInflater mInflater = LayoutInflater.from(context);
                // One dot per item, advert included. Three banners plus an advert give four dots,
                // and the first is lit.
                for (int i = 0; i < results111.size(); i++) {
                    View v = mInflater.inflate(R.layout.view_oval_layout_item, null);
                    ovalLayout.addView(v);
                }
                if (results111.size() > 0) {
                    View newView = ovalLayout.getChildAt(0);
                    View nowDot = newView.findViewById(R.id.ad_item_v);
                    nowDot.setBackgroundResource(R.drawable.wljx_zx_spot_ic_p);
                }
            }

            // With two or more items the pager advances every 2500 ms. A single item stops
            // scrolling and hides the dots.
            if (results111.size() > 1) {
                viewPager.setInterval(2500L);
                viewPager.startAutoScroll();
            } else {
                viewPager.stopAutoScroll();
                ovalLayout.setVisibility(View.GONE);
            }
            // Reached only after a non-empty list has been shown.
            if (volleyListener != null) {
                volleyListener.onSuccess(103, bannerListBean);
            }
        }

        private void insertAdvert(List<BannerListBean.DataBean> mResult) {
            String modeKey = getModeKey();
            // Takes whatever advert AdvertManager holds for the mode key at this moment. If it has
            // none, or no materials, the list is left unchanged.
            AdvertDetailBean advert = advertManager.getAdvert(modeKey, 0);
            if (advert == null || advert.getMaterials() == null || advert.getMaterials().size() <= 0) {
                return;
            }
            JSONObject json = JSONObject.parseObject(UcmManager.getInstance().getConfig(POSITION_CONFIG_KEY));
            Map<String, String> positionMap = JSONObject.toJavaObject(json, Map.class);
            String key = getTypeKey();
            // The default index is 9. It is kept when the config has no map, when the key is
            // missing (parseInt on null throws and the catch keeps 9) or when the value is not a
            // number. Negative values are clamped to 0.
            int position = 9;
            try {
                if (positionMap != null) {
                    position = Integer.parseInt(positionMap.get(key));
                }
                if (position < 0) {
                    position = 0;
                }
            } catch (Exception ignore) {
            }
            // Only the first material is turned into a banner item.
            BannerListBean.DataBean dataBean = toBannerData(advert.getMaterials().get(0));
            if (dataBean == null) {
                return;
            }
            // Example: config {"zixun":"2"} with 5 items puts the advert at index 2. With the
            // default 9 and 5 items, it is appended at index 5.
            if (position < mResult.size()) {
                // A null from toBannerData has already returned above, so only a real item is inserted.
                mResult.add(position, dataBean);
            } else {
                mResult.add(dataBean);
            }
            // Stored only once an item has been inserted, so show and click callbacks report the
            // advert actually in the list.
            advertDetail = advert;
        }

        private BannerListBean.DataBean toBannerData(MaterialsDetailBean materialsBean) {
            BannerListBean.DataBean dataBean = null;
            if (materialsBean != null) {
                try {
                    String type = materialsBean.getType();
                    String picUrl = null;
                    // Only image materials yield a picture url. Any other type leaves picUrl null,
                    // so no item is made and no advert is inserted.
                    if (AdvertManager.MATERIAL_IMG.equals(type)) {//图片
                        ImageDetailBean imgBean = materialsBean.getImg().get(0);
                        if (imgBean != null) {
                            picUrl = AdvertPicCache.toLocalUrl(imgBean.getUrl());
                        }
                    }
                    if (!TextUtils.isEmpty(picUrl)) {
                        // Only the cover and the advert flag are set, with no jump content. Clicks
                        // on this item are therefore routed to AdvertManager.
                        dataBean = new BannerListBean.DataBean();//转为list bean
                        dataBean.setCover_url(picUrl);
                        dataBean.setIsAdvert(true);//标识广告
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return dataBean;
        }
    }

    /**
     * The constructors only forward to ItemWarpperView. All banner behaviour is in
     * BannerViewHolder.
     */
    public BannerViewWarpperView(Context context) {
        super(context);
    }

    public BannerViewWarpperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BannerViewWarpperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
