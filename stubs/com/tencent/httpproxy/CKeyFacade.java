// Stand-in for Tencent's closed native CKeyFacade (not obtainable here): it parses nothing and
// answers "" (no result), as a device without the native library would.
package com.tencent.httpproxy;

import android.content.Context;

public class CKeyFacade {
    public static String parseVideoByEncry5(Context context, String videoUrl) {
        return "";
    }
}
