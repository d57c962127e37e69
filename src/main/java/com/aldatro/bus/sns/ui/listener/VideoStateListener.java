package com.aldatro.bus.sns.ui.listener;

/**
 * Load callbacks of one page of the image pager (ImagePagerActivity implements it, each
 * ViewHDImageFragment reports to it): load started, image shown, load failed or dropped, and the
 * download progress of a page.
 */
public interface VideoStateListener {
    void onLoadStart();
    void onProgressUpdate(int percent, int currentPos);

    void onLoadFinished();
    void onLoadFailed();

    void onLoadCancelled();
}
