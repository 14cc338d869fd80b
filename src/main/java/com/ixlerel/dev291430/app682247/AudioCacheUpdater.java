package com.ixlerel.dev291430.app682247;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Marks a download as cached in a cache map file other than the service's current one: the KEY
 * extra (the URL) in the map file AUDIO_CACHE_FILENAME. Reports SAVED or ERROR with the extras it
 * was started with (KEY, PATH, AUTOPLAY, AUTOPLAY_INTENT ...).
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_cache_notification, AudioCacheSaver.notification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!"com.ixlerel.dev291430.app682247.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.KEY");
        String result = "ERROR";
        try {
            // The map in memory, if any, is kept in step with its file.
            AudioCacheMap map = AudioCacheService.getCacheMap(filename);
            if (map == null) {
                try {
                    map = AudioCacheMap.read(this, filename);
                } catch (FileNotFoundException e) {
                    map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                }
            }
            map.setItemFlag(key, true);
            map.setItemState(key, CacheItem.CacheState.DOWNLOADED);
            map.write(this, filename);
            result = "SAVED";
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        Intent done = new Intent("com.ixlerel.dev291430.app682247.AudioCacheUpdater.broadcast." + result);
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(done);
    }
}
