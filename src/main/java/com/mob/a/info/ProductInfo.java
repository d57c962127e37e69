/*
 * Product name, version and numeric code, adapted into a DeviceInfo for user agents.
 */
package com.mob.a.info;

public interface ProductInfo {

    String getName();

    String getVersion();
    
    /**
     * 获取产品编码
     */
    int getCode();
    
}
