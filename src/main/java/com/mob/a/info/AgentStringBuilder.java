/*
 * Builds a user-agent string: the ProductInfo overload wraps its argument as a DeviceInfo, then
 * the synchronized overload stores it in SdkConfig and asks AgentInfoBuilder for product-specific
 * or default output.
 */
package com.mob.a.info;

import android.content.Context;

import com.mob.sdk.DeviceInfo;
import com.mob.sdk.DeviceUtils;
import com.mob.sdk.SdkConfig;

public final class AgentStringBuilder {
    
    public static String buildUserAgent(Context context, final ProductInfo prod) {
        // Null stays null instead of being wrapped, which forces the default branch; each wrapper
        // getter reads prod on every call.
        return buildUserAgent(context, prod == null ? null : new DeviceInfo() {
            @Override
            public String getVersion() {
                return prod.getVersion();
            }
            
            @Override
            public String getName() {
                return prod.getName();
            }

			@Override
			public int getCode() {
				return prod.getCode();
			}
        });
    }
    
    public synchronized static String buildUserAgent(Context context,
            DeviceInfo prod) {
        // Stored before the branch, so SdkConfig gets even a null or unused value.
        SdkConfig.setDeviceInfo(prod);
        AgentInfoBuilder builder = new AgentInfoBuilder();
        // 没有产品信息或设备不支持时使用默认信息
        if (prod != null && DeviceUtils.isAvailable(context)) {
            return builder.buildForProduct(context,prod);
        }
        return builder.buildDefault(context);
    }
    
}
