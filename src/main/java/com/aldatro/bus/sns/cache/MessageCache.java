/*
 * Stores one unread-message string per user, keyed by "message_key_" plus the valid user id read
 * on every call, so a change of user switches entries.
 */
package com.aldatro.bus.sns.cache;

import com.evvenix.base.AppManager;

public class MessageCache extends CacheStore {
    public MessageCache() {
    }

    public void saveUnreadNum(String newMsg) {
        put("message_key_" + AppManager.getInstance().getUserProvider().getValidUserId(), newMsg);
    }

    public String getMessage() {
        String msg = get("message_key_" + AppManager.getInstance().getUserProvider().getValidUserId(), String.class);
        // A stored "0" reads back as empty, so callers show no count.
        if ("0".equals(msg)) {
            msg = "";
        }
        return msg;
    }

    public void clearUnreadCount() {
        remove("message_key_" + AppManager.getInstance().getUserProvider().getValidUserId());
    }
}
