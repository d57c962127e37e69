/*
 * Callback for one download: start, progress as a value out of max, and finish.
 */
package com.evvenix.base;

public interface DownloadListener2 {

    /**
     * 开始下载
     */
    public void onStart();

    /**
     * 进度变化
     */
    public void onProgress(int progress, int max);

    /**
     * 下载完成
     */
    public void onFinish();
}
