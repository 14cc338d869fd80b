package com.ixlerel.dev291430.app682247;

/**
 * What a bound client may ask of the audio cache service. Items are keyed by download URL.
 */
public interface CacheConnection {

    /**
     * Told of every change of a cache item.
     */
    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheState state);
    }

    void setItemState(String url, CacheItem.CacheState state);

    void setItemFlag(String url, boolean cached);

    void setItemSize(String url, int sizeInKB);

    void setItemSizeAndState(String url, int sizeInKB, CacheItem.CacheState state);

    /**
     * Selects the cache map file the service works on.
     */
    void setCurrentKey(String key);

    CacheItem getItem(String url);

    boolean hasItem(String url);

    boolean isCached(String url);

    String getFilePath(String url);

    String getTempPath(String url);

    void cancelDownload(String url);

    boolean queueDownload(String url);

    boolean deleteItem(String url);

    String getCacheDirectory();

    /**
     * Loads the cache map file named key, merges it into the current map and deletes the file.
     */
    void loadAndMergeCache(String key);
}
