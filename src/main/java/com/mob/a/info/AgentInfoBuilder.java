package com.mob.a.info;

import android.content.Context;
import android.os.Build;

import com.mob.sdk.DeviceInfo;

/**
 * Builds the user-agent string: "name/version (code) Android/release (model)" for a product, or
 * the app's package in place of the product.
 */
class AgentInfoBuilder {

    String buildForProduct(Context context, DeviceInfo prod) {
        return prod.getName() + "/" + prod.getVersion() + " (" + prod.getCode() + ") " + platform();
    }

    String buildDefault(Context context) {
        return context.getPackageName() + " " + platform();
    }

    private static String platform() {
        return "Android/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
    }
}
