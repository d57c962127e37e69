/*
 * Turns a tile url into navigation. jump checks the url for four scheme markers in a fixed order,
 * acts on the first that matches and ignores a url that matches none. In-app web pages and the two
 * native detail pages open through AppManager's user cache with a numeric page code and a Bundle,
 * while outer web links go to a chooser for an external browser. For the openPage cases the
 * context must be an Activity, since it is cast to one.
 */
package com.evvenix.evvenix_find_center.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvenix.base.AppManager;

public class JumpHelper {

    private Context context;
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public JumpHelper(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void jump() {

        if (url.contains("web://inner")) {
            Uri uri = Uri.parse(url);
            String url = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(url)) {


                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                AppManager.getInstance().getUserCache().openPage((Activity) context, 2, bundle);
            }
            return;
        }

        // The extracted url is sent as an ACTION_VIEW intent through a chooser titled 三方浏览器打开.
        if (url.contains("web://outer")) {

            Uri uri = Uri.parse(url);
            String url = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                context.startActivity(Intent.createChooser(intent, "三方浏览器打开"));
            }

            return;
        }

        if (url.contains("native://dynamicDetail")) {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            String type = uri.getQueryParameter("type");
            // Both id and type must be present, though only id is passed on, as content_id, with
            // page code 0.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)) {
                Bundle bundle = new Bundle();
                bundle.putString("content_id", id);
                AppManager.getInstance().getUserCache().openPage((Activity) context, 0, bundle);
            }
            return;
        }

        // Last check, with no return after it; an album id goes out as content_id with page code
        // 10.
        if (url.contains("native://albumDetail")) {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            if (!TextUtils.isEmpty(id)) {
                Bundle bundle = new Bundle();
                bundle.putString("content_id", id);
                AppManager.getInstance().getUserCache().openPage((Activity) context, 10, bundle);
            }
        }

    }
}
