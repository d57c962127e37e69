package com.mob.sdk;

import com.mob.a.info.ProductInfo;

/**
 * Stand-in for the Mob SDK's product description (com.mob.sdk.DeviceInfo): the same name, version
 * and code as the app's {@link ProductInfo}, which it is joined to.
 */
public interface DeviceInfo extends ProductInfo {
}
