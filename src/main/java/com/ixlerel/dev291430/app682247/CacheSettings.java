package com.ixlerel.dev291430.app682247;

import android.os.Environment;

/**
 * Whether the audio cache can be used now.
 */
public class CacheSettings {

    /**
     * The cache lives on external storage, so it is available while that is mounted.
     */
    public static boolean isCacheAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
