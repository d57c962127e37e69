package com.evvenix.advert.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.advert.bean.AdvertDetailBean;
import com.evvenix.advert.bean.AdvertListBean;
import com.evvenix.advert.bean.DownLoadDetailBean;
import com.evvenix.advert.bean.FeedsDetailBean;
import com.evvenix.advert.bean.ImageDetailBean;
import com.evvenix.advert.bean.MaterialsDetailBean;
import com.evvenix.advert.bean.RequestDetailObject;
import com.evvenix.advert.bean.TxtDetailBean;
import com.evvenix.advert.dao.AdvertDao;
import com.evvenix.base.AdvertCallback;
import com.evvenix.base.AppManager;
import com.evvenix.base.BaseAdHandler;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.GDTSpecialDownloadInfo;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.ucm.UcmManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's ad handler: loads the adverts of each position from the advert API (the first advert
 * of a position is kept with its pictures in {@link AdvertCacheStore}, so the splash advert is
 * there on the next start), hands them to the slots, shows the splash advert, reports exposures and
 * clicks to the advert's beacons and opens its target. Adverts loaded in this process are shared by
 * every instance.
 */
public class AdvertManager extends BaseAdHandler {

    /**
     * 单图片物料，图片在 img 中
     */
    public static final String TYPE_IMG = "img";
    /**
     * 多图片物料，图片在 multi_img 中
     */
    public static final String TYPE_MULTI_IMG = "multi_img";
    /**
     * feeds流物料，图片和文字在 feeds 中
     */
    public static final String TYPE_FEEDS = "feeds";

    public static final String MATERIAL_IMG = TYPE_IMG;
    public static final String MATERIAL_MULTI_IMG = TYPE_MULTI_IMG;
    public static final String MATERIAL_FEEDS = TYPE_FEEDS;

    /** Material types the slots read: feeds (title, text, pictures) and a single picture. */
    public static final String AD_MATERIAL_TYPE_1 = TYPE_FEEDS;
    public static final String AD_MATERIAL_TYPE_2 = TYPE_IMG;
    public static final String MATERIAL_TYPE_IMAGE = TYPE_IMG;

    /** Target types: a landing page opened in AdvertWebViewActivity, a click-through URL answered with the app to download. */
    public static final String TARGET_TYPE_PAGE = "1";
    public static final String TARGET_TYPE_CLICK = "2";

    /** Target type whose splash advert stays 500 ms after the click, while its landing page opens over it. */
    public static final String DELAYED_TARGET_TYPE = TARGET_TYPE_PAGE;

    /** Splash advert position. */
    public static final String SPLASH_MODE = "SPLASH_MODE";

    /** Ucm config: per position, the list indexes its adverts go to, e.g. {"NEWS_MODE":"2,8"}. */
    public static final String CONFIG_POSITIONS = "f_advert_position";

    /** Ucm config: per position, "0" turns its adverts off, e.g. {"NEWS_MODE":"0"}; positions not named are on. */
    public static final String CONFIG_SWITCH = "f_advert_switch";

    private static final String REQUEST_TAG = "AdvertManager";
    private static final int REQUEST_LIST = 1;
    private static final int REQUEST_REPORT = 2;

    /** Adverts of each position as last loaded in this process. */
    private static final Map<String, List<AdvertDetailBean>> loadedAdverts = new HashMap<>();

    private final Context context;

    public AdvertManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // No splash advert is up until showAd puts one up; BaseActivity.onStart shows it again
        // while it reads as visible.
        setVisible(false);
    }

    /**
     * User-Agent sent with advert requests that bring none of their own; empty sends none.
     */
    public static String userAgent = "";

    /**
     * 物料的缓存标识：物料 JSON 的 SHA-1（小写十六进制）
     */
    public static String encodeMaterial(String material) {
        return sha1Hex(material);
    }

    /**
     * 广告图片的本地文件名：图片地址的 SHA-1，同一地址总是同一文件
     */
    public static String getFileName(String url) {
        return sha1Hex(url);
    }

    private static String sha1Hex(String text) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has SHA-1
            throw new IllegalStateException(e);
        }
        byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- loading

    /** Loads the adverts of a position in the background (the splash advert: it is there next start). */
    public void preloadAdvert(String position) {
        loadAdverts(position, 1, true);
    }

    public void requestAdvert(String position) {
        preloadAdvert(position);
    }

    public void loadSingleAdvert(String position) {
        preloadAdvert(position);
    }

    public void requestAdvertList(String position, int count) {
        loadAdverts(position, count, true);
    }

    public void loadAdverts(String position, int count) {
        loadAdverts(position, count, true);
    }

    /**
     * Asks the advert API for up to count adverts of the position; with reload false, a position
     * already loaded in this process is not asked again. The first advert is cached with its
     * pictures under the position's name.
     */
    public void loadAdverts(final String position, int count, boolean reload) {
        if (TextUtils.isEmpty(position) || !isAdvertEnabled(position)) {
            return;
        }
        synchronized (loadedAdverts) {
            if (!reload && loadedAdverts.containsKey(position)) {
                return;
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("params[position]", position);
        params.put("params[count]", String.valueOf(count));
        AdvertDao dao = new AdvertDao(context);
        dao.setListener(new AdvertDataListener() {
            @Override
            public void onStart(int requestId) {
            }

            @Override
            public void onSuccess(int requestId, BaseBean bean) {
                if (!(bean instanceof AdvertListBean) || ((AdvertListBean) bean).getData() == null) {
                    return;
                }
                List<AdvertDetailBean> adverts = new ArrayList<>();
                long now = System.currentTimeMillis() / 1000;
                for (AdvertDetailBean one : ((AdvertListBean) bean).getData()) {
                    if (one == null) {
                        continue;
                    }
                    if (one.getAdvertStartTime() == 0) {
                        one.setAdvertStartTime(now);
                    }
                    adverts.add(one);
                }
                synchronized (loadedAdverts) {
                    loadedAdverts.put(position, adverts);
                }
            }

            @Override
            public void onError(VolleyError error, int requestId) {
            }
        });
        dao.requestAdvertContent(params, REQUEST_TAG, REQUEST_LIST, position);
    }

    /** Forgets the adverts loaded for the position (the cached one stays for the next start). */
    public void clearAdvert(String position) {
        synchronized (loadedAdverts) {
            loadedAdverts.remove(position);
        }
    }

    // ---------------------------------------------------------------- reading

    /**
     * The index-th unexpired advert of the position, counting round when the slots outnumber the
     * adverts; without adverts loaded in this process, the valid one cached by an earlier load.
     * Null when there is none.
     */
    public AdvertDetailBean getAdvertDetail(String position, int index) {
        List<AdvertDetailBean> valid = new ArrayList<>();
        synchronized (loadedAdverts) {
            List<AdvertDetailBean> loaded = loadedAdverts.get(position);
            if (loaded != null) {
                for (AdvertDetailBean one : loaded) {
                    if (!AdvertCacheStore.isExpired(one)) {
                        valid.add(one);
                    }
                }
            }
        }
        if (valid.isEmpty()) {
            AdvertDetailBean cached = AdvertCacheStore.loadValidAdvert(position);
            if (cached != null) {
                valid.add(cached);
            }
        }
        if (valid.isEmpty() || index < 0) {
            return null;
        }
        return valid.get(index % valid.size());
    }

    public AdvertDetailBean getAdvert(String position, int index) {
        return getAdvertDetail(position, index);
    }

    public AdvertDetailBean loadAdvert(String position, int index) {
        return getAdvertDetail(position, index);
    }

    /**
     * The list indexes the position's adverts go to, in ascending order, from the ucm config
     * {@link #CONFIG_POSITIONS}; empty when it names none.
     */
    public int[] getAdvertPositions(String position) {
        List<Integer> list = new ArrayList<>();
        try {
            JSONObject config = JSONObject.parseObject(UcmManager.getInstance().getConfig(CONFIG_POSITIONS));
            String value = config == null ? null : config.getString(position);
            if (!TextUtils.isEmpty(value)) {
                for (String one : value.split(",")) {
                    if (!TextUtils.isEmpty(one.trim())) {
                        list.add(Integer.parseInt(one.trim()));
                    }
                }
            }
        } catch (Exception e) {
            list.clear();
        }
        java.util.Collections.sort(list);
        int[] positions = new int[list.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = list.get(i);
        }
        return positions;
    }

    /** Whether the position's adverts are on: unless the ucm config {@link #CONFIG_SWITCH} sets it to "0". */
    public static boolean isAdvertEnabled(String position) {
        try {
            JSONObject config = JSONObject.parseObject(UcmManager.getInstance().getConfig(CONFIG_SWITCH));
            return config == null || !"0".equals(config.getString(position));
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Loads the position's adverts when the list comes to rest at its top while none are loaded
     * (the first load failed or has not run), so the next page of the list can show them.
     */
    public void bindRecyclerView(RecyclerView recyclerView, final LinearLayoutManager layoutManager, final String position) {
        if (recyclerView == null || layoutManager == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findFirstVisibleItemPosition() == 0) {
                    List<AdvertDetailBean> loaded;
                    synchronized (loadedAdverts) {
                        loaded = loadedAdverts.get(position);
                    }
                    if (loaded == null) {
                        loadAdverts(position, 20, false);
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------- reports

    /** Reports the advert shown to its show beacons, once per advert. */
    public void reportExposure(AdvertDetailBean detail) {
        if (detail == null || "1".equals(detail.getReportShowStatus())) {
            return;
        }
        detail.setReportShowStatus("1");
        if (detail.getBeacons() != null) {
            sendBeacons(detail.getBeacons().getShow());
        }
    }

    public void onAdvertShow(AdvertDetailBean detail) {
        reportExposure(detail);
    }

    public void showAdvert(AdvertDetailBean detail) {
        reportExposure(detail);
    }

    private void sendBeacons(List<RequestDetailObject> beacons) {
        if (beacons == null) {
            return;
        }
        for (RequestDetailObject beacon : beacons) {
            if (beacon != null && !TextUtils.isEmpty(beacon.getUrl())) {
                new AdvertDao(context).sendGetAdvertReport(new HashMap<String, String>(), null, beacon.getUrl(), REQUEST_REPORT);
            }
        }
    }

    // ---------------------------------------------------------------- click

    /**
     * Reports the click to the advert's click beacons and opens its target: a landing page, a
     * click-through URL (whose answer names the app to download), or an app to download.
     */
    public void handleAdvertClick(Activity activity, AdvertDetailBean detail) {
        if (activity == null || detail == null) {
            return;
        }
        if (detail.getBeacons() != null) {
            sendBeacons(detail.getBeacons().getClick());
        }
        String target = detail.getTarget_content();
        if (TextUtils.isEmpty(target)) {
            return;
        }
        String title = getText(detail, "标题");
        if (TARGET_TYPE_CLICK.equals(detail.getTarget_type())) {
            GDTSpecialDownloadInfo info = new GDTSpecialDownloadInfo();
            String appName = getAppName(detail);
            info.setName(TextUtils.isEmpty(appName) ? title : appName);
            info.setDesc(getText(detail, "描述"));
            info.setIcon(getImage(detail, "图标"));
            info.setBgUrl(getImage(detail, "图片"));
            Intent intent = new Intent(activity, AdvertTargetActivity.class);
            intent.putExtra(AdvertTargetActivity.URL_KEY, target);
            intent.putExtra("info", info);
            activity.startActivity(intent);
        } else if (isApkUrl(target) && AppManager.getInstance().getMessageHandler() != null) {
            AppManager.getInstance().getMessageHandler().reportDownload(activity, target, title);
        } else {
            Intent intent = new Intent(activity, AdvertWebViewActivity.class);
            intent.putExtra("VIEWTEMPLET_PARAM_WEBURL", target);
            intent.putExtra("VIEWTEMPLET_PARAM_TITLE", title);
            activity.startActivity(intent);
        }
    }

    public void onAdvertClick(Activity activity, AdvertDetailBean detail) {
        handleAdvertClick(activity, detail);
    }

    public void launchAdvert(Activity activity, AdvertDetailBean detail) {
        handleAdvertClick(activity, detail);
    }

    /** The text of the first material's feed under the name, or "". */
    private static String getText(AdvertDetailBean detail, String name) {
        FeedsDetailBean feed = firstFeed(detail);
        if (feed != null && feed.getTxts() != null) {
            for (TxtDetailBean one : feed.getTxts()) {
                if (name.equals(one.getName())) {
                    return one.getContent();
                }
            }
        }
        return "";
    }

    /** The picture of the first material's feed under the name, or "". */
    private static String getImage(AdvertDetailBean detail, String name) {
        FeedsDetailBean feed = firstFeed(detail);
        if (feed != null && feed.getImgs() != null) {
            for (ImageDetailBean one : feed.getImgs()) {
                if (name.equals(one.getName())) {
                    return one.getUrl();
                }
            }
        }
        return "";
    }

    private static FeedsDetailBean firstFeed(AdvertDetailBean detail) {
        List<MaterialsDetailBean> materials = detail.getMaterials();
        if (materials == null || materials.isEmpty() || materials.get(0) == null) {
            return null;
        }
        List<FeedsDetailBean> feeds = materials.get(0).getFeeds();
        return feeds == null || feeds.isEmpty() ? null : feeds.get(0);
    }

    private static String getAppName(AdvertDetailBean detail) {
        if (detail.getDownload() != null) {
            for (DownLoadDetailBean one : detail.getDownload()) {
                if (one != null && one.getApp_info() != null && !TextUtils.isEmpty(one.getApp_info().getName())) {
                    return one.getApp_info().getName();
                }
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- splash (BaseAdHandler)

    /** No advert view is built here; the splash view comes from SplashAdvert. */
    @Override
    public View createAdView(Activity activity, View.OnClickListener l) {
        return null;
    }

    /** A tap on a shown advert (the splash or video advert): opens its target. */
    @Override
    public void bindAd(Activity activity, BaseBean view) {
        if (view instanceof AdvertDetailBean) {
            handleAdvertClick(activity, (AdvertDetailBean) view);
        }
    }

    /** Whether a splash advert is cached: unexpired, with its pictures on disk. */
    @Override
    public boolean isReady() {
        return AdvertCacheStore.loadValidAdvert(SPLASH_MODE) != null;
    }

    @Override
    public void load() {
        preloadAdvert(SPLASH_MODE);
    }

    @Override
    public void release() {
        setVisible(false);
    }

    /**
     * Shows the cached splash advert over the activity and reports it; the listener is told when
     * it has gone (at once when there is none).
     */
    @Override
    public void showAd(Activity activity, boolean show) {
        AdvertDetailBean detail = AdvertCacheStore.loadValidAdvert(SPLASH_MODE);
        if (detail == null) {
            setVisible(false);
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        setVisible(true);
        reportExposure(detail);
        new SplashAdvert(activity, new AdvertCallback() {
            @Override
            public void onFinish() {
                setVisible(false);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }).show(detail);
    }

    /**
     * The whole-number value of a ucm config (such as f_advert_splash_time, in seconds); 0 when
     * it is missing or not a number.
     */
    @Override
    public int findIndex(String id) {
        String value = UcmManager.getInstance().getConfig(id);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
