/*
 * Each intent is handled in turn on the IntentService worker thread. The JSON map file is parsed
 * and handed to AudioCacheService's registry under the file's own name. The outcome is carried in
 * the broadcast action itself, so a receiver registers for the one outcome it cares about instead
 * of reading a status extra.
 */
package com.ixlerel.dev291430.app682247;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app-private cache map file named by the FILENAME extra, registers the map under that
 * name with AudioCacheService, and reports LOADED, FILE_NOT_FOUND or ERROR, echoing
 * MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FILENAME");
        String result;
        try {
            // registerCacheMap is reached only when read returns, so a missing or unreadable file
            // registers nothing.
            AudioCacheService.registerCacheMap(filename, AudioCacheMap.read(this, filename));
            result = "LOADED";
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException and is caught first, so a missing
            // file reports FILE_NOT_FOUND rather than ERROR; swapping the two catches would not
            // compile.
            result = "FILE_NOT_FOUND";
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        // Example: a successful read sends the action
        // "com.ixlerel.dev291430.app682247.AudioCacheLoader.broadcast.LOADED".
        Intent done = new Intent("com.ixlerel.dev291430.app682247.AudioCacheLoader.broadcast." + result);
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtra("com.ixlerel.dev291430.app682247.extra.FILENAME", filename);
        // The flag is passed through untouched, defaulting to false, so the receiver decides what
        // to do with the loaded map.
        done.putExtra("com.ixlerel.dev291430.app682247.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("com.ixlerel.dev291430.app682247.extra.MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(done);
    }
}
