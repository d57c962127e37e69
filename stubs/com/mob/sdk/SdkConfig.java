package com.mob.sdk;

/**
 * Stand-in for the Mob SDK's com.mob.sdk.SdkConfig: keeps the product the SDK reports for.
 */
public class SdkConfig {

    private static DeviceInfo deviceInfo;

    public static synchronized void setDeviceInfo(DeviceInfo info) {
        deviceInfo = info;
    }
}
