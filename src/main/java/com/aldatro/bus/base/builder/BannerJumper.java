package com.aldatro.bus.base.builder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvenix.base.AppManager;

/**
 * 广告负责跳转的类
 */

public class BannerJumper {
    private Context context;
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public BannerJumper(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void handleJump() {
        // Links are matched with contains in the order web, news, album, so the first scheme found
        // wins. A link matching none of them does nothing.
        if (url.contains("show://web")) {
            Uri uri = Uri.parse(url);
            String dest_url = uri.getQueryParameter("url");
            String type = uri.getQueryParameter("type");
            // A missing or empty url parameter, or a type other than inner or outter, leaves the
            // click without effect.
            if (!TextUtils.isEmpty(dest_url)) {
                if ("inner".equals(type)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", dest_url);
                    AppManager.getInstance().getUserCache().openPage((Activity) context, 2, bundle);
                } else if ("outter".equals(type)) {
                    Intent intent = new Intent();
                    // ACTION_VIEW on the parsed url, wrapped in a chooser, lets the user pick
                    // which installed app opens it.
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(dest_url);
                    intent.setData(content_url);
                    context.startActivity(Intent.createChooser(intent, "三方浏览器打开"));
                }
            }
        } else if (url.contains("show://news")) {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            // Stays 0 when type is absent or not a number: parseInt on null or on "abc" throws,
            // and the catch keeps the default.
            int media_type = 0;
            try {
                media_type = Integer.parseInt(uri.getQueryParameter("type"));
            } catch (Exception ignore) {
            }
            if (!TextUtils.isEmpty(id)) {
                if (2 == media_type) {
                    Bundle bundle = new Bundle();
                    bundle.putString("content_id", id);
                    bundle.putInt("media_type", media_type);
                    AppManager.getInstance().getUserCache().openPageForResult((Activity) context, 15, bundle, 201);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("content_id", id);
                    bundle.putInt("media_type", media_type);
                    AppManager.getInstance().getUserCache().openPage((Activity) context, 0, bundle);
                }
            }
        } else if (url.contains("native://albumDetail")) {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            // Without an id, no album page is opened.
            if (!TextUtils.isEmpty(id)) {
                Bundle bundle = new Bundle();
                bundle.putString("content_id", id);
                AppManager.getInstance().getUserCache().openPage((Activity) context, 10, bundle);
            }
        }
    }
}
