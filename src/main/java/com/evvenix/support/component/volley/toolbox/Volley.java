package com.evvenix.support.component.volley.toolbox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evvenix.support.component.volley.RequestFuture;

import java.io.File;

/**
 * 为Volley产生一个默认RequestFuture.
 * 接口：-创建一个 RequestFuture 实例
 */
public class Volley {
    /**
     * 指定展示磁盘缓存的默认的寻址位置.
     */
    private static final String CACHE_DIR_NAME = "volley";

    /**
     * 创建一个使用HTTP栈的默认缓存队列.
     * 这个默认情况会使用大小已经配置好的(/data/data/包名/cache/)下的 {@link DiskBasedCache}.
     *
     * @param context  用于创建缓存目录的 Context
     * @param stack    一个可选的HTTP栈.如果这是空的,一个对应Android API及版本默认都是可用的.
     *                 API版本 >= 9 使用 {@link HttpURLConnection}.
     * @return 位于队列.start()返回的RequestFuture实例
     */
    public static RequestFuture newRequestQueue(Context context, HttpStack stack) {
        // The cache lives in a "volley" subfolder of the app's private cache directory, so
        // clearing app cache also clears it.
        File cacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);

        // Fallback user agent, kept if the package lookup below fails.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Example: package "a.b" at versionCode 12 gives "a.b/12"; no stack below uses it.
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (stack == null) {
            // API 9 and later use HurlStack.
            if (Build.VERSION.SDK_INT >= 9) {
                stack = new HurlStack();
            }
        }

        BasicNetwork network = new BasicNetwork(stack);

        // The queue is started before it is returned, so callers must not start it again.
        RequestFuture queue = new RequestFuture(new DiskBasedCache(cacheDir), network);
        queue.start();

        return queue;
    }

    /**
     * 创建一个使用标准 networking 的默认请求队列.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @return A started {@link com.evvenix.support.component.volley.RequestFuture} instance.
     */
    public static RequestFuture newRequestQueue(Context context) {
        return newRequestQueue(context, null);
    }
}
