package com.mob.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Mob SDK's com.mob.sdk.DeviceUtils: whether the device details may be read,
 * i.e. the app holds READ_PHONE_STATE.
 */
public class DeviceUtils {

    public static boolean isAvailable(Context context) {
        return context != null && context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
