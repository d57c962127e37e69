package com.evvenix.share2;

/**
 * Entry to the share2 module (the background video upload of published posts): the handler the
 * post menus ask about running uploads, the helper that retries a failed one, and the current
 * uploads to release on exit.
 */
public class ShareManager {
    private static ShareManager instance;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public ShareHandler getShareHandler() {
        return VideoUploadManager.getInstance().getVideoUploader();
    }

    public VideoUploadManager.VideoUploader getDownloadHelper() {
        return VideoUploadManager.getInstance().getVideoUploader();
    }

    public VideoUploadManager.VideoUploader getCurrentShare() {
        return VideoUploadManager.getInstance().getVideoUploader();
    }
}
