/*
 * Callback through which a loaded banner result is handed to its consumer.
 */
package com.aldatro.bus.base.banner;

import com.evvenix.bean.BaseBean;

public interface BannerCallback {
    void onBannerLoaded(BaseBean data);
}
