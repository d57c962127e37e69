package com.evvenix.base;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.bean.DownloadReportInfo;
import com.evvenix.bean.GDTSpecialDownloadInfo;

/**
 * Downloads advertised apps with a notification; the implementation (the advert download
 * manager) is set through {@link AppManager#setMessageHandler(BaseDownloader)}.
 */
public abstract class BaseDownloader {

    /** The download whose progress a screen is showing, and that screen's listener. */
    public static BaseDownloader currentDownloader;
    public static String currentUrl;

    /** The screen watching a download (savePath: the download's URL) and its listener, told of its start, progress and end. */
    public DownloadListener2 callback;
    public String savePath;

    /** The download a screen is watching was deleted from its notification: the screen is told it ended. */
    public void onDownloadDeleted() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Prepares the download engine. */
    public abstract void start(Context context);

    /** Starts the download described by a JS call's data (url, title, reward flag ...). */
    public abstract void startWithJson(Context context, JSONObject loadData);

    public abstract void reportDownload(Context context, String url, String title);

    public abstract void startSpecialDownload(Context context, String url, GDTSpecialDownloadInfo gdtDownloadInfo);

    public abstract void startDownload(Context context, String url, DownloadReportInfo reportInfo, GDTSpecialDownloadInfo gdtDownloadInfo, boolean isFinish);

    /** As reportDownload; with isFinish the calling activity is closed once the download starts. */
    public abstract void reportDownloadFlag(Context context, String url, String title, boolean isFinish);

    public abstract void reportDownloadFull(Context context, String url, String title, String gameId, String type);

    public abstract void reportDownloadDetail(Context context, String url, String title, String type);

    public abstract void setCallback(DownloadListener2 callback);

    /** Stops every running download. */
    public abstract void cancel();
}
