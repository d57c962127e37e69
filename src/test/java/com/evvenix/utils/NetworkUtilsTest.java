/*
 * Points the Robolectric ConnectivityManager shadow's active network at a chosen type, subtype and
 * state, then checks what NetworkUtils reports for it. Each connect call replaces the active
 * network info, so every assertion sees only the most recent connect.
 */
package com.evvenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network kind the feed's video and GIF autoplay go by: 4 on Wi-Fi, 0 with none, else the mobile generation. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    /**
     * NetworkUtils reads connectivity from this same Robolectric application, so it sees whatever
     * connect last stored in that application's ConnectivityManager shadow.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private void connect(int type, int subtype, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected flag drives both the detailed state and the coarse state, while the
        // availability argument stays true. A disconnected result therefore comes from the state
        // alone, not from the network being unavailable.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    @Test
    public void wifiMobileGenerationsAndNoNetworkAreToldApart() {
        connect(ConnectivityManager.TYPE_WIFI, 0, true);
        assertEquals(4, NetworkUtils.getNetworkType(context));
        assertEquals("WiFi", NetworkUtils.getNetworkTypeName(context));
        assertFalse(NetworkUtils.isMobileNetwork(context));

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        assertEquals(NetworkUtils.NETWORK_4G, NetworkUtils.getNetworkType(context));
        assertEquals("4G", NetworkUtils.getNetworkTypeName(context));
        assertTrue(NetworkUtils.isMobileNetwork(context));

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true);
        assertEquals("3G", NetworkUtils.getNetworkTypeName(context));
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true);
        assertEquals("2G", NetworkUtils.getNetworkTypeName(context));

        // The type is still Wi-Fi here, yet the result is 0 and not mobile. The connection state,
        // not the type, decides "no network".
        connect(ConnectivityManager.TYPE_WIFI, 0, false);
        assertEquals(0, NetworkUtils.getNetworkType(context));
        assertFalse(NetworkUtils.isMobileNetwork(context));
    }
}
