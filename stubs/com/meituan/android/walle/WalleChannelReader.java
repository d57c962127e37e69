/*
 * Stand-in for Meituan Walle's WalleChannelReader (com.meituan.android:walle, not in any registry
 * reachable here). The real reader takes the channel from the APK Signature Scheme v2 block of the
 * installed APK; there is no signed APK under Robolectric, so this reads no channel and answers
 * null, as the real reader does for an APK without a channel.
 */
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    /** The channel written into the APK, or null when there is none (always, here). */
    public static String getChannel(Context context) {
        return null;
    }
}
