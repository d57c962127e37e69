/*
 * A broadcast receiver that toggles the task set through setDownloadTask: it pauses the task when
 * its status byte is 3, and reuses and restarts it when the status is -2, -1 or 0.
 */
package com.evvenix.advert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.liulishuo.filedownloader.BaseDownloadTask;

public class PauseDownloadReceiver extends BroadcastReceiver {

    public BaseDownloadTask downloadTask;

    public void setDownloadTask(BaseDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The status is read once, so at most one branch runs per broadcast; any other value
            // does nothing, and a task that was never set fails silently in the catch.
            byte status = downloadTask.getStatus();

            if (3 == status) {
                downloadTask.pause();
            }

            if (-2 == status) {
                downloadTask.reuse();
                downloadTask.start();
            }
            if (-1 == status) {
                downloadTask.reuse();
                downloadTask.start();
            }

            if (0 == status) {
                downloadTask.reuse();
                downloadTask.start();
            }

        } catch (Exception exception) {

        }
    }
}
