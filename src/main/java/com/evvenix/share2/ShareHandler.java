/*
 * Describes the platform sharing operations a share component needs: sharing content with a
 * completion Task, checking a platform's install, authorization and permission state, opening a
 * platform, resetting state, and tracking per-post uploads.
 */
package com.evvenix.share2;

public interface ShareHandler {
    /**
     * callback is the Task the implementation can run when the share action finishes.
     */
    void share(String content, String title, String imageUrl, String webpageUrl, Task callback);
    boolean isInstalled(String platform);
    boolean isAuthorized(String platform);
    boolean hasPermission(String platform);
    void openPlatform(String platform);
    void reset();

    /** True while the video of the post with this id is still uploading. */
    boolean isUploading(String id);

    /** Drops the upload task of the post with this id. */
    void removeTask(String id);
}
