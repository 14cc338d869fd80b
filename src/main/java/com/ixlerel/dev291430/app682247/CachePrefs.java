package com.ixlerel.dev291430.app682247;

/**
 * Build switches of the offline audio cache. Callers read them without a Context.
 */
public class CachePrefs {

    private static final boolean CACHING_ENABLED = true;
    private static final boolean QUEUEING_ENABLED = true;

    /**
     * Whether cached files are kept and played from the cache.
     */
    public static boolean isCachingEnabled() {
        return CACHING_ENABLED;
    }

    /**
     * Whether queued downloads are queued again when the player screen syncs the cache.
     */
    public static boolean isQueueingEnabled() {
        return QUEUEING_ENABLED;
    }
}
