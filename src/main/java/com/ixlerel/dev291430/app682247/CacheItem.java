package com.ixlerel.dev291430.app682247;

/**
 * One entry of the audio cache map, keyed by its download URL.
 */
public class CacheItem {

    /**
     * Download and playback states of a cache entry. Sent in broadcasts by name().
     */
    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    /**
     * True while the file is in the cache.
     */
    public boolean cached;

    /**
     * Name of the cache file in the cache directory. AudioCacheMap.getFilePath accepts it as well
     * as the URL.
     */
    public String fileName = "";

    public CacheState state = CacheState.NONE;

    int sizeInKB;
    String tempPath = "";

    /**
     * A new item that is not cached, in state NONE.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
