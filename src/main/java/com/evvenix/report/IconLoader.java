/*
 * Shows icons in ImageViews by mapping an icon key to an image URL taken from a remotely
 * configured JSON object. getIconUrl fills the in-memory urlMap from the UcmManager config value
 * and caches that JSON in private preferences, so a later start without config falls back to the
 * last saved copy. loadIcon hides the view for an empty or "0" key, and otherwise lets the
 * ImageLoader callback show or hide the view according to the load result.
 */
package com.evvenix.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evvenix.glide.wrapper.core.ImageCallbacks;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.glide.wrapper.core.assist.ImageLoadException;
import com.evvenix.support.lib.ucm.UcmManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 加载图标
 */
public class IconLoader {
    private static IconLoader instance;

    /**
     * Maps icon keys to URLs. While it stays empty, the config is re-read on every call, until a
     * non-empty JSON parses into at least one entry.
     */
    private Map<String, String> urlMap = new HashMap<>();

    public static IconLoader getInstance() {
        if (instance == null) {
            synchronized (IconLoader.class) {
                if (instance == null) {
                    instance = new IconLoader();
                }
            }
        }
        return instance;
    }

    public void loadIcon(Context context, final String icon, final ImageView imageView) {
        if (null == imageView) {
            return;
        }
        if (TextUtils.isEmpty(icon) || "0".equals(icon)) {
            imageView.setVisibility(View.GONE);
        } else {
            final String iconUrl = getIconUrl(context, icon);
            // A key with no mapped URL returns here and leaves the view's visibility unchanged.
            if (TextUtils.isEmpty(iconUrl)) {
                return;
            }
            ImageLoader.getInstance().displayImageWithOptions(iconUrl, imageView, null, new ImageCallbacks.SimpleCallback() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, ImageLoadException failReason) {
                    imageView.setVisibility(View.GONE);
                }
            });
        }
    }

    private String getIconUrl(Context context, String icon) {
        if (null != urlMap && urlMap.size() == 0) {
            SharedPreferences preferences = context.getSharedPreferences("config_icon_url", Context.MODE_PRIVATE);
            String json = UcmManager.getInstance().getConfig("g_config_icon_url");
            if (TextUtils.isEmpty(json)) {
                json = preferences.getString("icon_url", "");
            } else {
                // A fresh config value overwrites the cached copy; the cache is read only when the
                // config value is empty.
                preferences.edit().putString("icon_url", json).apply();
            }
            try {
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    Iterator<String> keys = jsonObject.keys();
                    // Each top-level key maps to its value as a string; for example, {"a":"u1"}
                    // lets loadIcon("a") load u1. A parse error midway keeps the entries already
                    // added.
                    while (keys.hasNext()) {
                        String key = keys.next();
                        urlMap.put(key, jsonObject.getString(key));
                    }
                }
            } catch (Exception e) {
            }
        }
        // Returns null for any key that is not in the map.
        return null != urlMap && urlMap.size() > 0 ? urlMap.get(icon) : null;
    }

}
