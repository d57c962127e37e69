/*
 * Handles APK downloads for adverts. Each entry point first checks storage, any saved file and any
 * existing task for the URL. It then either starts the download at once, when the remote flag
 * "f_advert_wifi_download_dialog" is "0" and the device is on Wi-Fi, or shows a confirmation
 * dialog first. Every started task goes into the static downloadTasks map under its URL, is saved
 * under APK_DOWNLOAD_DIR, and gets a DownloadNotificationListener that updates a custom
 * notification, forwards progress to the shared callback, and opens the installer and sends report
 * pings when it completes. A connectivity receiver, registered with the first task, pauses or
 * restarts tracked tasks as the network type changes.
 */
package com.evvenix.advert.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.AppConstants;
import com.evvenix.advert.R;
import com.evvenix.advert.dao.AdvertDao;
import com.evvenix.advert.dialog.GdtDownloadDialog;
import com.evvenix.advert.receiver.DeleteDownloadReceiver;
import com.evvenix.advert.receiver.PauseDownloadReceiver;
import com.evvenix.base.ApiMethods;
import com.evvenix.base.AppContext;
import com.evvenix.base.BaseDownloader;
import com.evvenix.base.DownloadListener2;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.DownloadReportInfo;
import com.evvenix.bean.GDTSpecialDownloadInfo;
import com.evvenix.dialogs.AnzoUiDialog1Fragment;
import com.evvenix.manager.AnzoDialogManager;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.utils.BroadcastActions;
import com.evvenix.utils.Logger;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The callback and savePath fields used here come from BaseDownloader. savePath is compared
 * against task URLs and used as a downloadTasks key, so it must hold the URL of the one download
 * whose progress the callback should receive.
 */
public class AdvertDownloadManager extends BaseDownloader {

    /**
     * Created lazily by getFileDownloader and shared by every instance, because it is static.
     */
    public static FileDownloader fileDownloader;

    /**
     * Taken from AppContext.appContext when the object is built. It is used for toasts, receivers,
     * notifications and the installer, which is why those intents need FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context = AppContext.appContext;

    /**
     * A task's file path is always this directory plus getFileNameFromUrl(url).
     * checkAndPrepareDownload builds the same path to find a file that was already downloaded.
     */
    public static final String APK_DOWNLOAD_DIR = AppConstants.rootPath + "advert/apk/";

    /**
     * Set once by registerNetworkReceiver so the connectivity receiver is registered only once.
     * cancel() unregisters the receiver only when this is true.
     */
    private boolean receiverRegistered;

    /**
     * Shared by all listeners. started() resets it to empty and error() overwrites it with the
     * latest failure message.
     */
    private String errorMessage;
    /**
     * Keyed by download URL. startDownloadTask puts an entry, completion and the storage-full
     * error remove it, and pauseAllTasks clears it. checkAndPrepareDownload reads it to refuse a
     * second task for the same URL, and setCallback looks up savePath here.
     */
    public static Map<String, BaseDownloadTask> downloadTasks = new HashMap<String, BaseDownloadTask>();
    /**
     * 通知管理器
     */
    public NotificationManager notificationManager;

    public static final String NEXUS_MODEL = "Nexus";

    /**
     * 上报的一些标识
     */
    public static final String REPORT_ACTION_START = "5";
    /**
     * buildReportUrl sends these values as the actionid parameter: start when a task starts, end
     * on completion, and click only after the installer has launched.
     */
    public static final String REPORT_ACTION_CLICK = "6";
    public static final String REPORT_ACTION_END = "7";

    /**
     * Only the exact string "1" under KEY_HAS_REWARD counts as a reward download. A missing key
     * gives null, which counts as false.
     */
    public static final String REWARD_FLAG_TRUE = "1";

    /*********
     * 常量
     ********/
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";
    /**
     * Set as the task tag when storage runs out. paused() checks it so it does not redraw the
     * notification that error() has just cancelled.
     */
    public static final int STORAGE_FULL_STATUS = 4;
    public static final String WIFI_NETWORK_TYPE = "WIFI";
    /**
     * The wait-free path needs the config value to equal this and the device to be on Wi-Fi at the
     * same time.
     */
    public static final String WIFI_DIALOG_OFF = "0";
    public static final String KEY_HAS_REWARD = "hasReward";
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_GAME_ID = "gameId";
    /**
     * Matched with contains() against the throwable message in error(), so it only has to appear
     * somewhere in that message.
     */
    public static final String ERROR_FILE_TOO_LARGE = "he file is too large to store";
    /**
     * Matched with equals(), unlike the message above, so only this exact text selects the
     * "paused" look in the error notification.
     */
    public static final String ERROR_TIMED_OUT = "recvfrom failed: ETIMEDOUT (Connection timed out)";


    /**
     * On the first call this takes the FileDownloader singleton and limits it to 3 network
     * threads. Later calls return the cached instance, so the limit is applied only once.
     */
    public static FileDownloader getFileDownloader() {
        if (null == fileDownloader) {
            fileDownloader = FileDownloader.getImpl();
            fileDownloader.setMaxNetworkThreadCount(3);
        }
        return fileDownloader;
    }

    @Override
    public void start(Context tempContext) {
        // Must run at application start, before any task is created. It sets a connection creator
        // with a 5000 ms connect timeout (5 seconds converted to milliseconds) and no proxy.
        FileDownloader.setupOnApplicationOnCreate((Application) tempContext.getApplicationContext())
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout((int) TimeUnit.SECONDS.toMillis(5))
                        .proxy(Proxy.NO_PROXY)));
    }

    @Override
    public void startWithJson(Context context, JSONObject loadData) {
        // With a reward, the report info carries only the gameId, so completed() reports a mobile
        // game download. This path always shows the Wi-Fi dialog and never reads the remote flag.
        boolean hasReward = REWARD_FLAG_TRUE.equals(loadData.getString(KEY_HAS_REWARD));
        final String url = loadData.getString(KEY_URL);
        if (hasReward) {
            String gameId = loadData.getString(KEY_GAME_ID);
            DownloadReportInfo info = new DownloadReportInfo();
            info.setGameId(gameId);
            showWifiDownloadDialog(context, url, "", info, false);
        } else {
            showWifiDownloadDialog(context, url, "", null, false);
        }
    }

    // 上报下载
    @Override
    public void reportDownload(Context context, String url, String title) {
        // When checkAndPrepareDownload returns false, it has already shown a toast, restarted the
        // task or opened the installer, so nothing more is done.
        if (checkAndPrepareDownload(url)) {
            // 需要判断是否手机，或者在wifi的环境
            if (WIFI_DIALOG_OFF.equals(UcmManager.getInstance().getConfig("f_advert_wifi_download_dialog")) && NetworkUtils.isWifi(context)) {
                startDownloadTask(url, title, null);
            } else {
                showWifiDownloadDialog(context, url, title, null, false);
            }
        }
    }

    @Override
    public void startSpecialDownload(final Context context, final String url, GDTSpecialDownloadInfo gdtDownloadInfo) {
        // Same gating as reportDownload, but the confirmation uses the dialog that shows the
        // advertised app's background, icon, name and description.
        if (checkAndPrepareDownload(url)) {
            // 需要判断是否手机，或者在wifi的环境
            if (WIFI_DIALOG_OFF.equals(UcmManager.getInstance().getConfig("f_advert_wifi_download_dialog")) && NetworkUtils.isWifi(context)) {
                startDownloadTask(url, "", null);
            } else {
                showGdtDownloadDialog(context, url, gdtDownloadInfo, null, false);
            }
        }
    }

    @Override
    public void startDownload(final Context context, final String url, final DownloadReportInfo reportInfo, GDTSpecialDownloadInfo gdtDownloadInfo, final boolean isFinish) {
        // isFinish closes the calling Activity in every branch. It closes after a direct start,
        // when the dialog is dismissed, or at once when the download cannot proceed.
        if (checkAndPrepareDownload(url)) {
            // 需要判断是否手机，或者在wifi的环境
            if (WIFI_DIALOG_OFF.equals(UcmManager.getInstance().getConfig("f_advert_wifi_download_dialog")) && NetworkUtils.isWifi(context)) {
                startDownloadTask(url, "", reportInfo);
                if (isFinish) {
                    // A context that is not an Activity throws ClassCastException here. The
                    // exception is swallowed, so the download still starts.
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {

                    }
                }
            } else {
                showGdtDownloadDialog(context, url, gdtDownloadInfo, reportInfo, isFinish);
            }
        } else {
            if (isFinish) {
                try {
                    ((Activity) context).finish();
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void reportDownloadFlag(Context context, String url, String title, boolean isFinish) {
        if (checkAndPrepareDownload(url)) {
            // 需要判断是否手机，或者在wifi的环境
            if (WIFI_DIALOG_OFF.equals(UcmManager.getInstance().getConfig("f_advert_wifi_download_dialog")) && NetworkUtils.isWifi(context)) {
                startDownloadTask(url, title, null);
                if (isFinish) {
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {

                    }
                }
            } else {
                showWifiDownloadDialog(context, url, title, null, isFinish);
            }
        } else {
            if (isFinish) {
                try {
                    ((Activity) context).finish();
                } catch (Exception e) {

                }
            }
        }
    }

    // 上报下载(上报游戏id)
    @Override
    public void reportDownloadFull(Context context, String url, String title, String gameId, String type) {
        // Proceeds only when type equals "moblie_mode". Any other type does nothing, even with a
        // network. The network check uses the application context field, not the context
        // parameter.
        if (checkAndPrepareDownload(url)) {
            if (NetworkUtils.isNetworkAvailable(this.context)) {
                DownloadReportInfo reportInfo = new DownloadReportInfo();
                reportInfo.setGameId(gameId);
                if ("moblie_mode".equals(type)) {
                    // Off Wi-Fi the user must confirm in a dialog. On Wi-Fi the task starts
                    // directly, whatever the remote flag says.
                    if (!WIFI_NETWORK_TYPE.equals(BroadcastActions.getNetworkType(context))) {
                        showWifiDownloadDialog(context, url, title, reportInfo, false);
                    } else {
                        startDownloadTask(url, title, reportInfo);
                    }
                }
            } else {
                NetworkUtils.showNetworkError(this.context);
            }
        }
    }

    @Override
    public void reportDownloadDetail(Context context, String url, String title, String type) {
        if (checkAndPrepareDownload(url)) {
            if (NetworkUtils.isNetworkAvailable(this.context)) {
                if ("moblie_mode".equals(type)) {
                    if (!WIFI_NETWORK_TYPE.equals(BroadcastActions.getNetworkType(context))) {
                        showWifiDownloadDialog(context, url, title, null, false);
                    } else {
                        startDownloadTask(url, title, null);
                    }
                }
            } else {
                NetworkUtils.showNetworkError(this.context);
            }
        }
    }

    // 显示下载弹窗
    public void showGdtDownloadDialog(final Context context, final String url, GDTSpecialDownloadInfo gdtDownloadInfo, final DownloadReportInfo downloadReportInfo, final boolean isFinish) {
        // The context must be a FragmentActivity and gdtDownloadInfo must not be null. The
        // download click starts the task without checking the network or the URL again.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShortToast(context, context.getResources().getString(R.string.NETWORK_NOT_CONNECTED));
            return;
        }
        final GdtDownloadDialog dialog = new GdtDownloadDialog();
        dialog.setBgUrl(gdtDownloadInfo.getBgUrl());
        dialog.setIcon(gdtDownloadInfo.getIcon());
        dialog.setName(gdtDownloadInfo.getName());
        dialog.setDesc(gdtDownloadInfo.getDesc());
        dialog.show((FragmentActivity) context);
        dialog.setOnDownloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDownloadTask(url, "", downloadReportInfo);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs on every dismissal, so the Activity closes whether or not the user chose to
                // download.
                if (isFinish) {
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    // 显示下载弹窗
    public void showWifiDownloadDialog(final Context context, final String url, final String title, final DownloadReportInfo reportInfo, final boolean isFinsh) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShortToast(context, context.getResources().getString(R.string.NETWORK_NOT_CONNECTED));
            return;
        }
        // The message tells the user whether the download will use Wi-Fi or another network.
        final AnzoUiDialog1Fragment dialog = AnzoDialogManager.createDialog();
        String mess = "";
        if (NetworkUtils.isWifi(context)) {
            mess = context.getResources().getString(R.string.download_wifi_attention);
        } else {
            mess = context.getResources().getString(R.string.download_not_wifi_attention);
        }
        dialog.setMessage(mess);
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定下载");
        dialog.setConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The network is checked again at click time because it may drop while the dialog
                // is open. If it has dropped, a toast appears and the dialog stays open.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showShortToast(context, context.getResources().getString(R.string.NETWORK_NOT_CONNECTED));
                } else {
                    // If the URL is invalid, isValidUrl shows its own failure toast. The dialog is
                    // still dismissed below without starting a task.
                    if (isValidUrl(url)) {
                        // 需要判断是否手机，或者在wifi的环境
                        Handler handler = new Handler();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                startDownloadTask(url, title, reportInfo);
                            }
                        });
                    }
                    dialog.dismissAllowingStateLoss();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (isFinsh) {
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {

                    }
                }
            }
        });
        // The dialog is shown only if the download is still allowed. When the check fails, its
        // dismiss listener never runs.
        if (checkAndPrepareDownload(url)) {
            dialog.show((FragmentActivity) context);
        }
    }

    /**
     * 判断sdcard是否可用
     */
    public boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts. A read-only or missing card returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // 判断是否可以进行下载
    public boolean checkAndPrepareDownload(String url) {
        // Returns true only when storage is mounted, no task is tracked for the URL, and no file
        // with the resolved name exists. Each false result has a side effect: a toast, opening the
        // installer, or restarting the task. Any unexpected exception falls through to true.
        // getFileNameFromUrl opens a connection, so this call does network I/O.
        try {
            // 判断sd卡是否可用
            if (!isSdCardMounted()) {
                ToastUtils.showShortToast(context, context.getResources().getString(R.string.no_sd));
                return false;
            }
            // 创建下载目录
            File dir = new File(APK_DOWNLOAD_DIR);
            // The result of mkdirs is ignored. If the directory cannot be created, the download
            // itself fails later.
            if (null == dir || !dir.exists()) {
                dir.mkdirs();
            }
            // Uses the same name rule as startDownloadTask, so this path is the one a task would
            // write to.
            String fileName = APK_DOWNLOAD_DIR + getFileNameFromUrl(url);
            File saveFile = new File(fileName);
            // 检查当前url是否已经下载，并已经存在
            BaseDownloadTask downloadTask = downloadTasks.get(url);
            // 1000 is a placeholder that matches none of the statuses tested below. It stays when
            // there is no task or getStatus throws.
            int status = 1000;
            if (downloadTask != null) {
                try {
                    status = downloadTask.getStatus();
                } catch (Exception e) {
                }
            }
            // 文件存在,任务不存在，直接安装
            if (null != saveFile && saveFile.exists() && downloadTask == null) {
                // A file with no tracked task is treated as finished and handed to the installer.
                // For example, after a process restart the static map is empty, so an APK already
                // on disk is installed instead of downloaded again.
                openApkInstaller(saveFile);
                return false;
            } else if (downloadTask != null) {
                // 若status为-1 或-2 重新执行即可
                if (-1 == status || -2 == status) {
                    // 重新下载
                    downloadTask.reuse();
                    // reuse() resets the finished task object so start() can run it again with the
                    // same listener and path.
                    downloadTask.start();
                }
                // Any tracked task, whatever its status, returns false. A second tap therefore
                // never creates a duplicate task for the same URL.
                ToastUtils.showShortToast(context, context.getResources().getString(R.string.is_loading));
                return false;
            }
            return true;
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Launches the system installer through ACTION_VIEW with the APK MIME type. It returns false
     * without doing anything when the file is missing.
     */
    public boolean openApkInstaller(File savePath) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        if (savePath.exists()) {
            installIntent.setDataAndType(Uri.fromFile(savePath), "application/vnd.android.package-archive");
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installIntent);
            return true;
        }
        return false;
    }

    /**
     * Accepts any non-empty string that contains "http" anywhere. That test already covers
     * "https", so the second check never changes the result.
     */
    public boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url) || (!url.contains(HTTP_SCHEME) && !url.contains(HTTPS_SCHEME))) {
            ToastUtils.showShortToast(context, context.getResources().getString(R.string.download_failed));
            return false;
        } else {
            return true;
        }
    }

    /**
     * The name comes first from a response header value that contains "filename", and otherwise
     * from the URL's last path segment. For example, "attachment; filename=pppp.apk" becomes
     * "=pppp.apk" after "filename", then "pppp.apk" after the '='. Without such a header,
     * ".../dl/game.apk?x=1" gives "game.apk?x=1". An empty URL gives "".
     */
    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // 通过响应头中的 filename 或 ‘/’ 判断文件名
        String filename = null;
        // 拿到文件名，例如pppp.apk
        String contentDisposition = "";
        try {
            URL newUrl = new URL(url);
            URLConnection urlConnection = newUrl.openConnection();
            if (urlConnection == null) {
                return filename;
            }
            // Reading the header fields makes the connection send the request, so this blocks the
            // calling thread.
            Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
            if (headerFields == null) {
                return filename;
            }
            Set<String> keys = headerFields.keySet();
            if (keys == null) {
                return filename;
            }
            boolean isContains = false;
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                List<String> urlList = headerFields.get(key);
                for (String contentString : urlList) {
                    try {
                        // HTTP header text arrives decoded as ISO-8859-1. Turning it back into the
                        // raw bytes and decoding them as GBK recovers Chinese filenames sent in
                        // that encoding.
                        String value = new String(contentString.getBytes("ISO-8859-1"), "GBK");
                        // Every header is searched, not only Content-Disposition. Within one
                        // header the last matching value wins, and the outer loop stops after the
                        // first header that matched.
                        int index = value.indexOf("filename");
                        if (index >= 0) {
                            isContains = true;
                            contentDisposition = value.substring(index + "filename".length());
                            contentDisposition = contentDisposition.substring(contentDisposition.indexOf("=") + 1);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (isContains) {
                    break;
                }
            }
            // 此时拿到文件名
            filename = contentDisposition;
        } catch (Exception e) {
            e.printStackTrace();
            // Keeps whatever was parsed before the failure. If nothing was parsed, the empty value
            // sends control to the URL fallback below.
            filename = contentDisposition;
        }
        if (filename != null) {
            // Drops any directory part from the header value, so "dir/a.apk" becomes "a.apk" and
            // the file is written directly in APK_DOWNLOAD_DIR.
            filename = getBaseName(filename);
        }
        if (filename == null || "".equals(filename)) {
            filename = getBaseName(url.substring(url.lastIndexOf("/") + 1));
        }
        return filename;
    }

    /**
     * Keeps the text after the last '/' or '\\', so "a\\b.apk" gives "b.apk". "." and ".." become
     * empty, which makes getFileNameFromUrl use the URL instead.
     */
    private static String getBaseName(String name) {
        String baseName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(baseName) || "..".equals(baseName)) {
            return "";
        }
        return baseName;
    }

    // 单个下载
    public void startDownloadTask(final String url, final String title, final DownloadReportInfo downloadReportInfo) {
        // networkReceiver is set by its field initializer, so this check always passes.
        // registerNetworkReceiver still registers only once.
        if (null != networkReceiver) {
            registerNetworkReceiver();
        }
        // With no title, the resolved file name labels both the notification and the toast.
        String mTitle = title;
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getFileNameFromUrl(url);
        }
        // Creates a new task on every call, and put() replaces any entry for the URL. Callers run
        // checkAndPrepareDownload first so no live task is replaced.
        BaseDownloadTask task = getFileDownloader().create(url);
        downloadTasks.put(url, task);
        task.setPath(APK_DOWNLOAD_DIR + getFileNameFromUrl(url));
        // The listener's constructor posts the "waiting" notification and registers its receivers
        // before the task starts.
        task.setListener(new DownloadNotificationListener(mTitle, downloadReportInfo)).start();
        ToastUtils.showShortToast(context, mTitle + context.getResources().getString(R.string.started));
    }

    @Override
    public void setCallback(DownloadListener2 tempCallback) {
        // If a task for savePath has status 3, onStart and the current byte counts are sent to the
        // new callback at once, so a page that attaches mid-download shows progress right away.
        callback = tempCallback;
        BaseDownloadTask model = downloadTasks.get(savePath);
        if (null != model && 3 == model.getStatus()) {
            callback.onStart();
            callback.onProgress(model.getSmallFileSoFarBytes(), model.getSmallFileTotalBytes());
        }
    }

    /**
     * Same as openApkInstaller, but takes a path string. completed() uses its result to decide
     * whether to send the click report.
     */
    public boolean installApk(String filePath) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        File savePath = new File(filePath);
        if (savePath.exists()) {
            installIntent.setDataAndType(Uri.fromFile(savePath), "application/vnd.android.package-archive");
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installIntent);
            return true;
        }
        return false;
    }

    /**
     * 上报游戏id
     */
    private void reportMobileGame(String gameId) {
        // Tells the API which mobile game finished downloading. The response and any error are
        // ignored.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[mobileGameId]", gameId);
        params.put("api", ApiMethods.androidMobileGameDownload);
        ApiRequests.requestApi(params, "ReportedData", new VolleyResponse.ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(Object obj) {

            }
        }, new VolleyResponse.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, false, ApiMethods.sourceTag);

    }

    // 关闭下载
    @Override
    public void cancel() {
        // Exceptions are swallowed, including one from unregistering a receiver that is not
        // registered.
        try {
            pauseAllTasks();
            if (null != networkReceiver && receiverRegistered) {
                context.unregisterReceiver(networkReceiver);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 删除所有任务
     */
    public void pauseAllTasks() {
        // Pauses every task whose status is not -3, -2 or -1, then empties the map. After that,
        // checkAndPrepareDownload no longer sees those URLs as in progress.
        if (null != downloadTasks) {
            Set<String> keySet = downloadTasks.keySet();
            for (String url : keySet) {
                BaseDownloadTask taskModel = downloadTasks.get(url);
                if (null != taskModel) {
                    byte status = taskModel.getStatus();
                    if (-3 != status && (-2 != status && -1 != status)) {
                        taskModel.pause();
                    }
                }
            }
            downloadTasks.clear();
        }
    }

    /**
     * 开启所有任务
     */
    public void restartAllTasks() {
        // Tasks whose status restartTask does not accept are left as they are.
        if (null != downloadTasks) {
            Set<String> keySet = downloadTasks.keySet();
            for (String url : keySet) {
                BaseDownloadTask taskModel = downloadTasks.get(url);
                restartTask(taskModel);
            }
        }
    }

    public void restartTask(BaseDownloadTask taskModel) {
        try {
            byte status = taskModel.getStatus();
            Logger.error("startAll", "startAll  status:" + status);
            // Only statuses -2, -1 and 0 are reset and started again. An exception, such as one
            // from a null task, is swallowed.
            if (-3 != status && (-2 == status || -1 == status)) {
                taskModel.reuse();
                taskModel.start();
            } else if (0 == status) {
                taskModel.reuse();
                taskModel.start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 停止正在下载的任务
     */
    public void pauseDownloadingTasks() {
        // Pauses only tasks with status 3 or 1. Any exception silently ends the loop.
        try {
            Set<String> keySet = downloadTasks.keySet();
            for (String url : keySet) {
                BaseDownloadTask taskModel = downloadTasks.get(url);
                byte status = taskModel.getStatus();
                if (3 == status || 1 == status) {
                    taskModel.pause();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 监听网络变化，切换到移动网络时暂停下载，切换到wifi时恢复下载
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only connectivity changes are handled, and nothing happens when no network is
            // available.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) AdvertDownloadManager.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    // 移动网络
                    if (networkInfo.getType() == (ConnectivityManager.TYPE_MOBILE)) {
                        // Running tasks are paused on mobile data only when NetworkUtils says
                        // mobile downloads are not allowed.
                        if (NetworkUtils.isNetworkAvailable(AdvertDownloadManager.this.context) && !NetworkUtils.isMobileDownloadAllowed(AdvertDownloadManager.this.context)) {
                            // 停掉所有正在下载的任务
                            pauseDownloadingTasks();
                        }
                    }// wifi网络
                    else if (networkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
                        // Restarts every tracked task with status -2, -1 or 0, including tasks the
                        // user paused from the notification.
                        restartAllTasks();
                    }
                }
            }
        }
    };

    /**
     * One instance per task. It owns that task's notification and its pause and delete receivers.
     * Both receivers are registered in the constructor and unregistered only in completed().
     */
    public class DownloadNotificationListener extends FileDownloadListener {

        public RemoteViews remoteViews;
        private Notification notification;
        private int notificationId;
        private DownloadReportInfo reportInfo;
        private String gameId;
        /**
         * Limits the automatic restart in error() to one per task listener.
         */
        private int retryCount = 0;
        private PauseDownloadReceiver pauseReceiver;
        private DeleteDownloadReceiver deleteReceiver;

        public DownloadNotificationListener(String title, DownloadReportInfo info) {
            this.reportInfo = info;
            // The current time in milliseconds, cast to int, serves as both the notification id
            // and the broadcast action suffix. Each task's pause and delete broadcasts therefore
            // reach only its own receivers.
            this.notificationId = (int) System.currentTimeMillis();
            if (null == notificationManager) {
                notificationManager = (NotificationManager) AdvertDownloadManager.this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.ic_launcher);
            // 设置通知的事件消息
            builder.setAutoCancel(true);
            builder.setContent(remoteViews);
            // 滑动删除后，通知消息消失
            IntentFilter intentFilter = new IntentFilter();
            // The action "delete" + id makes each PendingIntent distinct even though all of them
            // use request code 0. FLAG_CANCEL_CURRENT replaces any older one with the same action.
            intentFilter.addAction("delete" + notificationId);
            Intent intent = new Intent();
            intent.setAction("delete" + notificationId);
            deleteReceiver = new DeleteDownloadReceiver();
            context.registerReceiver(deleteReceiver, intentFilter);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setDeleteIntent(deleteIntent);

            remoteViews.setTextViewText(R.id.download_name, title);
            remoteViews.setTextViewText(R.id.download_status, context.getResources().getString(R.string.download_waiting));
            // Built once. Later updates change remoteViews and notify again with this same
            // Notification under notificationId.
            notification = builder.build();
            // 发送通知
            notificationManager.notify(notificationId, notification);

            pauseReceiver = new PauseDownloadReceiver();
            IntentFilter iFilter = new IntentFilter();
            // The pause action is the bare id string, sent when the operation button in the
            // notification is tapped.
            iFilter.addAction(notificationId + "");
            Intent pauseIntent = new Intent();
            pauseIntent.setAction(notificationId + "");
            context.registerReceiver(pauseReceiver, iFilter);
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.download_opration, pendingIntent2);

        }

        /**
         * Errors from the superclass are swallowed so the notification still shows 100% before
         * completed() runs.
         */
        @Override
        protected void blockComplete(BaseDownloadTask task) {
            try {
                super.blockComplete(task);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            remoteViews.setTextViewText(R.id.download_status, context.getResources().getString(R.string.download_complete));
            remoteViews.setTextViewText(R.id.current_value, "100%");
            remoteViews.setProgressBar(R.id.progress_bar, 100, 100, false);
            notificationManager.notify(notificationId, notification);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            // Resetting errorMessage stops an old failure text from affecting this run. The start
            // ping is then sent through reportStart.
            super.started(task);
            errorMessage = "";
            remoteViews.setTextViewText(R.id.download_opration, context.getResources().getString(R.string.download_pause));
            remoteViews.setTextViewText(R.id.download_status, context.getResources().getString(R.string.is_loading));
            notificationManager.notify(notificationId, notification);
            remoteViews.setViewVisibility(R.id.progress_bar, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.bottom_attention, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.failed_view, View.GONE);
            notificationManager.notify(notificationId, notification);
            // Only the task whose URL equals savePath feeds the shared callback.
            if (null != callback && !TextUtils.isEmpty(savePath) && savePath.equals(task.getUrl())) {
                callback.onStart();
            }
            reportStart(reportInfo);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // 通知安装完成 方法
            String downloadPath = task.getPath();
            // Removing the entry means a later checkAndPrepareDownload finds the file with no task
            // and opens the installer instead of downloading again.
            downloadTasks.remove(task.getUrl());
            notificationManager.cancel(notificationId);
            long current = System.currentTimeMillis();
            SharedPreferences sharedPreferences = context.getSharedPreferences("delete_file", Context.MODE_PRIVATE);
            // Stores the time of the first completion only. A stored value of 0 means none has
            // been recorded yet, and an existing time is never overwritten.
            if (sharedPreferences.getLong("delete_file_TIME", 0) == 0) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("delete_file_TIME", current);
                editor.apply();
            }
            context.unregisterReceiver(pauseReceiver);
            context.unregisterReceiver(deleteReceiver);
            // 上报游戏下载成功
            if (null != reportInfo) {
                gameId = reportInfo.getGameId();
            }
            if (!TextUtils.isEmpty(gameId)) {
                reportMobileGame(gameId);
            }

            // The end report is always sent. The click report is sent only if installApk found the
            // file and launched the installer.
            reportEnd(reportInfo);
            if (installApk(downloadPath)) {
                reportClick(reportInfo);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            try {
                // Order of handling: a storage-full message cancels the notification, pauses the
                // task and forgets it. Any other error on Wi-Fi gets one restartTask call.
                // Otherwise the callback is finished and the notification below shows the failure.
                errorMessage = e.getMessage();
                Logger.error("error", "status:" + task.getStatus() + "  loadError:" + errorMessage);
                if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains(ERROR_FILE_TOO_LARGE)) {
                    // 重置回调相关信息，告诉调用页面，下载失败
                    if (null != callback && !TextUtils.isEmpty(savePath) && savePath.equals(task.getUrl())) {
                        callback.onFinish();
                    }
                    notificationManager.cancel(notificationId);
                    // paused() checks this tag and returns early, so the cancelled notification is
                    // not posted again in the paused state.
                    task.setTag(Integer.valueOf(STORAGE_FULL_STATUS));
                    ToastUtils.showShortToast(context, context.getResources().getString(R.string.storage_small));
                    // 此时的下载失败，只有重新下载，需要根据用户手动打开才可以下载
                    task.pause();
                    // Removed so the next attempt passes checkAndPrepareDownload and creates a
                    // fresh task.
                    downloadTasks.remove(task.getUrl());
                    return;
                } else {
                    // 自动进行重新下载
                    if (NetworkUtils.isWifi(context) && retryCount < 1) {
                        retryCount++;
                        restartTask(task);
                        return;
                    } else {
                        // 重置回调相关信息，告诉调用页面，下载失败
                        if (null != callback && !TextUtils.isEmpty(savePath) && savePath.equals(task.getUrl())) {
                            callback.onFinish();
                        }
                    }
                }
            } catch (Exception exception) {

            }

            // An exact timeout message shows the paused state with a start button. Other errors
            // show the failed view with a re-download button.
            if (ERROR_TIMED_OUT.equals(errorMessage)) {
                remoteViews.setTextViewText(R.id.download_opration, context.getResources().getString(R.string.download_start));
                remoteViews.setTextViewText(R.id.download_status, context.getResources().getString(R.string.download_paused));
                notificationManager.notify(notificationId, notification);
            } else if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains(ERROR_FILE_TOO_LARGE)) {
                notificationManager.cancel(notificationId);
                task.setTag(Integer.valueOf(STORAGE_FULL_STATUS));
                ToastUtils.showShortToast(context, context.getResources().getString(R.string.storage_small));
                // 此时的下载失败，只有重新下载，需要根据用户手动打开才可以下载
                task.pause();
                downloadTasks.remove(task.getUrl());
            } else {
                remoteViews.setViewVisibility(R.id.failed_view, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar, View.GONE);
                remoteViews.setViewVisibility(R.id.bottom_attention, View.GONE);
                remoteViews.setTextViewText(R.id.download_opration, context.getResources().getString(R.string.re_download));
                notificationManager.notify(notificationId, notification);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            try {
                // A missing or non-Integer tag throws, and the exception is swallowed, so the
                // normal paused display follows.
                if (STORAGE_FULL_STATUS == ((Integer) task.getTag()).intValue()) {
                    return;
                }
            } catch (Exception e) {
            }

            remoteViews.setTextViewText(R.id.download_opration, context.getResources().getString(R.string.download_start));
            remoteViews.setTextViewText(R.id.download_status, context.getResources().getString(R.string.download_paused));
            notificationManager.notify(notificationId, notification);
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // This is where both receivers get the task, so pause and delete actions have nothing
            // to act on before the first pending callback.
            pauseReceiver.setDownloadTask(task);
            deleteReceiver.setDownloadTask(task);
            remoteViews.setTextViewText(R.id.download_opration, context.getResources().getString(R.string.download_start));
            remoteViews.setTextViewText(R.id.download_status, context.getResources().getString(R.string.download_waiting));
            notificationManager.notify(notificationId, notification);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // The float division avoids integer truncation. For example, 512 of 2048 bytes gives
            // 0.25, so "25%".
            String value = (int) ((soFarBytes / (float) totalBytes) * 100) + "%";
            // The raw byte counts serve as the progress bar's maximum and value, so no scaling is
            // needed.
            remoteViews.setProgressBar(R.id.progress_bar, totalBytes, soFarBytes, false);
            remoteViews.setTextViewText(R.id.current_value, value);
            notificationManager.notify(notificationId, notification);
            if (null != callback && !TextUtils.isEmpty(savePath) && savePath.equals(task.getUrl())) {
                callback.onProgress(soFarBytes, totalBytes);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            Logger.error("warn", "warn");

        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        }

        @Override
        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
            super.retry(task, ex, retryingTimes, soFarBytes);
        }

    }

    /**
     * Registers the receiver on the application context for connectivity changes, once per
     * manager.
     */
    private void registerNetworkReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkReceiver, filter);
        }
    }

    public void reportStart(DownloadReportInfo info) {
        // Sent only when the report info has a non-empty URL. The same rule applies to the end and
        // click reports.
        if (null != info && !TextUtils.isEmpty(info.getUrl())) {
            String pingJson = buildReportUrl(info, REPORT_ACTION_START);
            Logger.error("reportDwonloadStart", pingJson);
            sendReport(pingJson);
        }
    }

    public void reportEnd(DownloadReportInfo info) {
        if (null != info && !TextUtils.isEmpty(info.getUrl())) {
            String pingJson = buildReportUrl(info, REPORT_ACTION_END);
            Logger.error("reportDwonloadEnd", pingJson);
            sendReport(pingJson);
        }
    }

    public void reportClick(DownloadReportInfo info) {
        if (null != info && !TextUtils.isEmpty(info.getUrl())) {
            String pingJson = buildReportUrl(info, REPORT_ACTION_CLICK);
            Logger.error("reportDwonloadStart", pingJson);
            sendReport(pingJson);
        }
    }

    /**
     * The action id is added with '?' or '&' depending on whether the URL already has a query. For
     * example, "track?a=1" with type "5" gives "track?a=1&actionid=5&clickid=...&targettype=6". A
     * null click id is appended as the text "null".
     */
    public String buildReportUrl(DownloadReportInfo info, String type) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(info.getUrl());
        if (buffer.toString().contains("?")) {
            buffer.append("&actionid=" + type);
        } else {
            buffer.append("?actionid=" + type);
        }
        buffer.append("&clickid=" + info.getClickid());
        buffer.append("&targettype=6");
        return buffer.toString();
    }

    /**
     * Sends a GET through AdvertDao with no extra parameters and tag 100. Success and error are
     * both ignored.
     */
    public void sendReport(String url) {
        AdvertDao dao = new AdvertDao(AppContext.appContext);
        dao.setListener(new AdvertDataListener() {
            @Override
            public void onSuccess(int tag, BaseBean responseStr) {

            }

            @Override
            public void onError(VolleyError error, int tag) {
            }

            @Override
            public void onStart(int tag) {

            }
        });
        HashMap<String, String> customParams = new HashMap<String, String>();
        dao.sendGetAdvertReport(customParams, null, url, 100);
    }

}
