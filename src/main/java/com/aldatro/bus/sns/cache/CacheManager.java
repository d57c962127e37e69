/*
 * Process-wide entry point that lazily creates one MessageCache, one AlbumSubscriptionCache and
 * one SnsCache, then returns the same instances on later calls. The singleton is built on the
 * first getInstance call and holds the key constants that callers share.
 */
package com.aldatro.bus.sns.cache;

import android.content.Context;

import com.evvenix.base.AppManager;

public class CacheManager {
    private static CacheManager instance;
    private Context context;
    private MessageCache messageCache;

    public static final String NEW_MESSAGE_KEY = "new_message";
    public static final String COMMENT_DRAFT_KEY = "comment_draft";
    public static final String DYNAMIC_LIST_KEY = "dynamic_list";
    private SnsCache snsCache;
    private AlbumSubscriptionCache albumCache;

    private CacheManager() {

        // The context is read from AppManager once, at the first getInstance call.
        context = AppManager.getInstance().getContext();
    }


    public synchronized static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public MessageCache getMessageCache() {
        if (messageCache == null) {
            messageCache = new MessageCache();
        }
        return messageCache;

    }

    public AlbumSubscriptionCache getAlbumCache() {
        if (albumCache == null) {
            albumCache = new AlbumSubscriptionCache();
        }
        return albumCache;
    }

    public SnsCache getSnsCache() {
        if (snsCache == null) {
            snsCache = new SnsCache();
        }
        return snsCache;
    }
}
