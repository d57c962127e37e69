package com.evvenix.share.interfaces;

import com.evvenix.model.ShareContent;

/**
 * Supplies what to share on a platform. A platform asks the listener set on the share manager,
 * else the manager's context when it implements this interface.
 */
public interface ShareActionListener {

    ShareContent buildShareContent(ShareEnum.PlatformType type);
}
