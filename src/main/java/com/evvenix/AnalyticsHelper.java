/*
 * Reports page views and events to Umeng's MobclickAgent, and also reads cached responses. The
 * activity methods open or close a page named after the context's runtime class simple name and
 * also report a session resume or pause. The fragment methods only open and close the page, with
 * no session call. getCachedText returns null when the network is down and otherwise reads
 * ResponseCache.
 */
package com.evvenix;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evvenix.readstatus.ResponseCache;
import com.evvenix.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AnalyticsHelper {
    public AnalyticsHelper() {
    }

    /**
     * Pair each call with onPagePause on the same context so the start and end page names match;
     * two screens of the same class share one name.
     */
    public static void onPageResume(Context paramContext) {
        MobclickAgent.onPageStart(paramContext.getClass().getSimpleName());
        MobclickAgent.onResume(paramContext);
    }

    public static void onPagePause(Context paramContext) {
        MobclickAgent.onPageEnd(paramContext.getClass().getSimpleName());
        MobclickAgent.onPause(paramContext);
    }

    public static void onEvent(Context paramContext, String paramString) {
        MobclickAgent.onEvent(paramContext, paramString);
    }

    public static void onEventWithFlag(Context paramContext, String paramString1, String paramString2) {
        HashMap localHashMap = new HashMap();
        // For example, onEventWithFlag(ctx, "share", "wechat") reports event "share" with the
        // attribute map {"wechat": "1"}.
        localHashMap.put(paramString2, "1");
        MobclickAgent.onEvent(paramContext, paramString1, localHashMap);
    }

    public static void onEventWithLabel(Context paramContext, String paramString1, String paramString2) {
        MobclickAgent.onEvent(paramContext, paramString1, paramString2);
    }

    public static void onFragmentResume(Fragment paramContext) {
        MobclickAgent.onPageStart(paramContext.getClass().getSimpleName());
    }

    public static void onFragmentPause(Fragment paramContext) {
        MobclickAgent.onPageEnd(paramContext.getClass().getSimpleName());
    }

    public static String getCachedText(String paramString, int paramInt, Context paramContext) {
        String paramString1 = null;
        // When offline the cache is not read at all, so callers get null here rather than "".
        if (!NetworkUtils.isNetworkAvailable(paramContext)) {
            return paramString1;
        }
        String str = paramString.toString();
        paramString1 = ResponseCache.getCache(str, paramInt, paramContext);
        // a missing entry is stored and returned as an empty string
        if (TextUtils.isEmpty(paramString1)) {
            paramString1 = "";
            if (paramString1 != null) {
                ResponseCache.saveCache(str, paramString1, paramContext);
            }
        }
        return paramString1;
    }
}
