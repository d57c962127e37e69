/*
 * A broadcast receiver that, when fired, cancels a download's notification and pauses its task. It
 * then removes the task from AdvertDownloadManager's task map, and if the task's URL is the one
 * currently shown, it tells the current downloader the download was deleted. The task must be set
 * through setDownloadTask before a broadcast arrives.
 */
package com.evvenix.advert.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvenix.advert.activity.AdvertDownloadManager;
import com.liulishuo.filedownloader.BaseDownloadTask;

public class DeleteDownloadReceiver extends BroadcastReceiver {

    public BaseDownloadTask downloadTask;

    public void setDownloadTask(BaseDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String intentAction = intent.getAction();
            // The notification id is the action text from index 6 onward, so an action whose tail
            // is 12 cancels notification 12. A shorter or non-numeric action throws here, and the
            // empty catch then skips every later step.
            int position = Integer.valueOf(intentAction.substring(6, intentAction.length()));
            notificationManager.cancel(position);

            downloadTask.setTag(4);
            downloadTask.pause();

            AdvertDownloadManager.downloadTasks.remove(downloadTask.getUrl());
            if (AdvertDownloadManager.currentDownloader != null && !TextUtils.isEmpty(AdvertDownloadManager.currentUrl) && AdvertDownloadManager.currentUrl.equals(downloadTask.getUrl())) {
                AdvertDownloadManager.currentDownloader.onDownloadDeleted();
            }

        } catch (Exception exception) {

        }
    }


}
