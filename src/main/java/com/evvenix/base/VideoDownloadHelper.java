/*
 * Reaches the video download component only through reflection on fixed class names, with an int
 * index selecting one of four names. openActivity launches the activity class. invokeMethod builds
 * a fresh instance with the public no-argument constructor and calls a named method on it.
 * startDownloadTask fills a new download info object's private fields and passes it to the logic
 * controller's startDownloadTaskWithCheck on the UI thread. Failures such as an absent class,
 * field or method are caught and logged or ignored, so the call has no effect.
 */
package com.evvenix.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvenix.bean.VideoBean;
import com.evvenix.utils.ActivityLauncher;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Entrance for video module
 */
public class VideoDownloadHelper {

    /**
     * Substring that marks a URL with flag 2 in startDownloadTask, but only when neither "m3u8"
     * nor "mp4" matches first.
     */
    public static final String INDEX_CONCAT_MARKER = "index.concat";
    /**
     * Keys into classNameMap; each must match an entry put in the constructor.
     */
    public static final int ACTIVITY_CLASS_INDEX = 0;
    public static final int LOGIC_CTRL_CLASS_INDEX = 1;
    public static final int DATA_MANAGER_CLASS_INDEX = 2;
    public static final int VIDEO_INFO_CLASS_INDEX = 3;

    public static final String FOLDER_ACTIVITY_CLASS_NAME = "com.evvenix.component.ui.activity.VideoDownloadManagerFolderActivity";
    public static final String DOWNLOAD_LOGIC_CTRL_CLASS_NAME = "com.evvenix.component.controler.DownLoadLogicCtrl";
    public static final String DATA_MANAGER_CLASS_NAME = "com.evvenix.component.controler.VideoDownloadInfoDataManager";
    public static final String VIDEO_INFO_CLASS_NAME = "com.evvenix.component.data.VideoDownloadInfo";

    /**
     * Filled once in the constructor and only read afterwards.
     */
    private HashMap<Integer, String> classNameMap = new HashMap();

    public VideoDownloadHelper() {

        try {
            classNameMap.put(ACTIVITY_CLASS_INDEX, FOLDER_ACTIVITY_CLASS_NAME);
            classNameMap.put(LOGIC_CTRL_CLASS_INDEX, DOWNLOAD_LOGIC_CTRL_CLASS_NAME);
            classNameMap.put(DATA_MANAGER_CLASS_INDEX, DATA_MANAGER_CLASS_NAME);
            classNameMap.put(VIDEO_INFO_CLASS_INDEX, VIDEO_INFO_CLASS_NAME);
        } catch (Exception e) {

        }
    }

    /**
     * 打开索引对应的界面
     */
    public void openActivity(Activity activity, int index, Bundle bundle) {
        // An index with no entry gives null, and nothing is launched.
        String targetClassName = classNameMap.get(index);

        if (!TextUtils.isEmpty(targetClassName)) {
            Class targetClass = null;

            try {
                // If the class cannot be loaded, the launch is skipped without any error reaching
                // the caller.
                targetClass = Class.forName(targetClassName);
            } catch (Exception e) {

            }

            if (targetClass != null) {
                ActivityLauncher.startActivity(activity, targetClass, bundle);
            }
        }

    }

    /**
     * 调用指定的方法
     */
    public Object invokeMethod(String methodName, int index, Object[] params, Class[] paramTypes) {
        // Returned unchanged when the index is unknown or any reflection step fails; a void target
        // method returns null instead.
        Object returnObj = "";
        String targetClassName = classNameMap.get(index);

        if (!TextUtils.isEmpty(targetClassName)) {
            Class targetClass = null;

            try {
                targetClass = Class.forName(targetClassName);
            } catch (Exception e) {

            }

            try {

                // A new instance is made on each call, so state on the target object does not
                // carry over between calls. A class without a public no-argument constructor fails
                // here. If forName failed, targetClass is null and this line throws into the catch
                // below.
                Constructor constructor = targetClass.getConstructor();
                Object classInstance = constructor.newInstance();

                if (targetClass != null && classInstance != null) {
                    // getDeclaredMethod finds only methods declared on this class, not inherited
                    // ones. paramTypes must match exactly, e.g. int.class rather than
                    // Integer.class.
                    Method method = targetClass.getDeclaredMethod(methodName, paramTypes);
                    method.setAccessible(true);
                    // Exceptions thrown by the target arrive wrapped in InvocationTargetException
                    // and are only printed.
                    returnObj = method.invoke(classInstance, params);
                } else {
                    returnObj = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return returnObj;
    }

    /**
     * 开始下载
     */
    public void startDownloadTask(final Activity activity, String url, String reserved, String totalSizeStr, String quality, String title, VideoBean videoBean, Map<String, String> header) {

        // Can be called from any thread: the fields are set on the calling thread, and the
        // controller is created and invoked on the activity's UI thread. The activity, url and
        // videoBean must be non-null; otherwise the exception is printed and no task starts.
        try {
            final Class videoInfoClass = Class.forName(VIDEO_INFO_CLASS_NAME);
            Constructor constructor = videoInfoClass.getConstructor();
            final Object videoInfoInstance = constructor.newInstance();

            // Field names must match the info class exactly. A missing one throws
            // NoSuchFieldException and the whole task is dropped.
            Field nameField = videoInfoClass.getDeclaredField("mName");
            nameField.setAccessible(true);
            nameField.set(videoInfoInstance, title);

            Field videoIdField = videoInfoClass.getDeclaredField("mVideoId");
            videoIdField.setAccessible(true);
            videoIdField.set(videoInfoInstance, videoBean.getId());

            Field qualityField = videoInfoClass.getDeclaredField("mQuality");
            qualityField.setAccessible(true);
            qualityField.set(videoInfoInstance, quality);

            Field headerField = videoInfoClass.getDeclaredField("mHeader");
            headerField.setAccessible(true);
            headerField.set(videoInfoInstance, header);

            Field flagField = videoInfoClass.getDeclaredField("mFlag");
            flagField.setAccessible(true);
            // The checks run in this order, so "a.mp4/index.m3u8" gets 1, "v/index.concat" gets 2,
            // and a URL matching none gets 0.
            if (url.contains("m3u8")) {
                flagField.set(videoInfoInstance, 1);
            } else if (url.contains("mp4")) {
                flagField.set(videoInfoInstance, 0);
            } else if (url.contains(INDEX_CONCAT_MARKER)) {
                flagField.set(videoInfoInstance, 2);
            } else {
                flagField.set(videoInfoInstance, 0);
            }

            // Empty or unparsable text, e.g. "1.5MB" or a value beyond Integer.MAX_VALUE, leaves
            // totalSize at 0.
            int totalSize = 0;

            try {
                if (!TextUtils.isEmpty(totalSizeStr)) {
                    totalSize = Integer.parseInt(totalSizeStr);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Written only when nonzero; otherwise the info class's own default remains.
            if (totalSize != 0) {
                Field totalSizeField = videoInfoClass.getDeclaredField("mTotalSize");
                totalSizeField.setAccessible(true);
                totalSizeField.set(videoInfoInstance, totalSize);
            }

            Field urlField = videoInfoClass.getDeclaredField("mVideoUrl");
            urlField.setAccessible(true);
            urlField.set(videoInfoInstance, url);

            Field imageUrlField = videoInfoClass.getDeclaredField("mImageUrl");
            imageUrlField.setAccessible(true);
            imageUrlField.set(videoInfoInstance, videoBean.getImage_url());

            Field sourceUrlField = videoInfoClass.getDeclaredField("mSourceUrl");
            sourceUrlField.setAccessible(true);
            sourceUrlField.set(videoInfoInstance, videoBean.getSource_url());

            Field parseTypeField = videoInfoClass.getDeclaredField("mParseType");
            parseTypeField.setAccessible(true);
            // This value is replaced just below by the bean's parse type, or by "0" when that is
            // empty.
            parseTypeField.set(videoInfoInstance, videoBean.getSource_url());

            if (TextUtils.isEmpty(videoBean.getParse_type())) {
                parseTypeField.set(videoInfoInstance, "0");
            } else {
                parseTypeField.set(videoInfoInstance, videoBean.getParse_type());
            }

            Field stateField = videoInfoClass.getDeclaredField("mState");
            stateField.setAccessible(true);
            stateField.set(videoInfoInstance, 0);

            // The runnable captures the final info object and class. Failures inside it are
            // printed there and never reach the caller.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class logicClass = Class.forName(DOWNLOAD_LOGIC_CTRL_CLASS_NAME);
                        Constructor logicConstructor = logicClass.getConstructor();
                        Object logicInstance = logicConstructor.newInstance();

                        // Looked up with the info class as the sole parameter type, so the
                        // controller method must declare exactly that type.
                        Method method = logicClass.getDeclaredMethod("startDownloadTaskWithCheck", videoInfoClass);
                        method.setAccessible(true);
                        method.invoke(logicInstance, videoInfoInstance);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
