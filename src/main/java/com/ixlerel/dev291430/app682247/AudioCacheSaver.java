/*
 * This service writes the map that AudioCacheService holds under the FILENAME extra to the
 * app-private file of the same name, on the IntentService worker thread. The outcome is then
 * broadcast as the last part of the action. notification() builds the foreground notification that
 * AudioCacheUpdater also shows under the same id.
 */
package com.ixlerel.dev291430.app682247;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.IOException;

/**
 * Writes the cache map registered under the FILENAME extra to the app-private file of that name,
 * and reports SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * The notification of the cache services, which are started in the foreground.
     */
    static Notification notification(Context context) {
        // The builder is given the "audio_cache" channel id but does not create that channel
        // itself.
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.audio_manager_notification_channel))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Going foreground as soon as the service is created keeps it running while the write is
        // in progress.
        startForeground(R.id.audio_cache_notification, notification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FILENAME");
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        // ERROR is the starting value, so a name with no registered map reports ERROR just like a
        // failed write.
        String result = "ERROR";
        if (map != null) {
            try {
                map.write(this, filename);
                result = "SAVED";
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        Intent done = new Intent("com.ixlerel.dev291430.app682247.AudioCacheSaver.broadcast." + result);
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtra("com.ixlerel.dev291430.app682247.extra.FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(done);
    }
}
