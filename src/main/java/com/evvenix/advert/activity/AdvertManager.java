package com.evvenix.advert.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.evvenix.base.BaseAdHandler;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.lib.ucm.UcmManager;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's ad handler: material types of the advert API, the User-Agent sent with advert
 * requests and the keys under which advert materials and pictures are cached.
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

    /**
     * No advert view is built here; the splash view comes from SplashAdvert.
     */
    @Override
    public View createAdView(Activity activity, View.OnClickListener l) {
        return null;
    }

    @Override
    public void bindAd(Activity activity, BaseBean view) {
    }

    /**
     * Nothing is loaded by this handler yet, so there is no advert to show on return to the app.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void load() {
    }

    @Override
    public void release() {
        setVisible(false);
    }

    @Override
    public void showAd(Activity activity, boolean show) {
        setVisible(show);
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
