package com.evvenix.share2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evvenix.base.ApiMethods;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads the video of a published post to the upload server in the background. Each upload is
 * kept per post id while it runs or after it failed (so it can be retried); when it ends a
 * {@link ShareItem} (label = post id, enabled = success) is posted on the EventBus.
 */
public class VideoUploadManager {
    /** The upload server's method that stores a post's video under its object name. */
    public static final String API_UPLOAD_VIDEO = "video.upload";

    private static VideoUploadManager instance;

    private final VideoUploader videoUploader = new VideoUploader();

    public static synchronized VideoUploadManager getInstance() {
        if (instance == null) {
            instance = new VideoUploadManager();
        }
        return instance;
    }

    public VideoUploader getVideoUploader() {
        return videoUploader;
    }

    /** One post's video upload. */
    public static class UploadTask {
        final String path;
        final String dynamicId;
        final String videoName;
        final String autoPlay;
        boolean uploading;
        boolean failed;

        UploadTask(String path, String dynamicId, String videoName, String autoPlay) {
            this.path = path;
            this.dynamicId = dynamicId;
            this.videoName = videoName;
            this.autoPlay = autoPlay;
        }

        public String getDynamicId() {
            return dynamicId;
        }

        public boolean isUploading() {
            return uploading;
        }

        public boolean isFailed() {
            return failed;
        }
    }

    /**
     * Runs the uploads; also the share2 handler that the post menus ask whether a post's video is
     * still uploading.
     */
    public static class VideoUploader implements ShareHandler {
        private static final String TAG = "VideoUploader";
        private final Map<String, UploadTask> tasks = new LinkedHashMap<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * Queues the video at path for the post dynamicId (stored as "fastbus/" + videoName) and
         * starts it; onAccepted runs on the main thread once the task is taken.
         */
        public void uploadVideo(String path, String dynamicId, String videoName, String autoPlay, final Task onAccepted) {
            UploadTask task = new UploadTask(path, dynamicId, videoName, autoPlay);
            synchronized (tasks) {
                tasks.put(dynamicId, task);
            }
            start(task);
            if (onAccepted != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAccepted.run();
                    }
                });
            }
        }

        private void start(final UploadTask task) {
            File file = new File(task.path);
            if (!file.exists()) {
                finish(task, false);
                return;
            }
            task.uploading = true;
            task.failed = false;
            Map<String, String> params = new HashMap<>();
            params.put("api", API_UPLOAD_VIDEO);
            params.put("params[trends_id]", task.dynamicId);
            params.put("params[name]", "fastbus/" + task.videoName);
            params.put("params[auto_play]", task.autoPlay);
            String server = TextUtils.isEmpty(ApiMethods.packageName) ? ApiMethods.secretKey : ApiMethods.packageName;
            ApiRequests.uploadFile(new VolleyResponse.ResponseListener<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResponse(String response) {
                    boolean ok = false;
                    try {
                        ok = !TextUtils.isEmpty(response) && "200".equals(new JSONObject(response).optString("code"));
                    } catch (Exception e) {
                        ok = false;
                    }
                    finish(task, ok);
                }
            }, new VolleyResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    finish(task, false);
                }
            }, file, params, TAG + task.dynamicId, server);
        }

        private void finish(UploadTask task, boolean success) {
            task.uploading = false;
            task.failed = !success;
            synchronized (tasks) {
                if (success) {
                    tasks.remove(task.dynamicId);
                } else if (!tasks.containsKey(task.dynamicId)) {
                    // removed (released) while running: nothing to report
                    return;
                }
            }
            EventBus.getDefault().post(new ShareItem(task.dynamicId, success));
        }

        public UploadTask getTask(String dynamicId) {
            synchronized (tasks) {
                return tasks.get(dynamicId);
            }
        }

        /** Starts a failed upload again; false when there is none or its file is gone. */
        public boolean retry(String dynamicId) {
            UploadTask task = getTask(dynamicId);
            if (task == null || task.uploading || !new File(task.path).exists()) {
                return false;
            }
            start(task);
            return true;
        }

        @Override
        public boolean isUploading(String dynamicId) {
            UploadTask task = getTask(dynamicId);
            return task != null && task.uploading;
        }

        @Override
        public void removeTask(String dynamicId) {
            synchronized (tasks) {
                tasks.remove(dynamicId);
            }
            ApiRequests.cancelAll(TAG + dynamicId);
        }

        /** Stops every upload and forgets them (on exit). */
        public void release() {
            String[] ids;
            synchronized (tasks) {
                ids = tasks.keySet().toArray(new String[0]);
            }
            for (String id : ids) {
                removeTask(id);
            }
        }

        /** No share platform is served by the upload handler. */
        @Override
        public void share(String content, String title, String imageUrl, String webpageUrl, Task callback) {
        }

        @Override
        public boolean isInstalled(String platform) {
            return false;
        }

        @Override
        public boolean isAuthorized(String platform) {
            return false;
        }

        @Override
        public boolean hasPermission(String platform) {
            return false;
        }

        @Override
        public void openPlatform(String platform) {
        }

        /** Forgets failed uploads. */
        @Override
        public void reset() {
            synchronized (tasks) {
                java.util.Iterator<UploadTask> it = tasks.values().iterator();
                while (it.hasNext()) {
                    if (it.next().failed) {
                        it.remove();
                    }
                }
            }
        }
    }
}
