/*
 * Copies a track into shared storage on the IntentService worker thread, registers it in the media
 * store with the flag of the requested sound type, and makes it that type's default. The source is
 * an asset, a remote URL or a local file, chosen from the item. Any IOException or
 * RuntimeException along the way replaces the RINGTONE_SET broadcast with ERROR.
 */
package com.ixlerel.dev291430.app682247;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track to external storage, registers it in the media store and makes it the default
 * ringtone, notification or alarm sound. Reports RINGTONE_SET or ERROR by local broadcast.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Prefix shared by the extra keys and the broadcast actions; callers and receivers must use
     * the same full strings.
     */
    private static final String PREFIX = "com.ixlerel.dev291430.app682247.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type means ringtone; any type other than alarm or notification also lands in
        // the ringtones folder.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Success is assumed; the catch replaces it with ERROR.
        Intent result = new Intent(PREFIX + "RINGTONE_SET");
        try {
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_RINGTONES;
            // Used as display name and, before Q, as file name; "music/song.mp3" gives "song.mp3".
            String name = Uri.parse(item.uri).getLastPathSegment();
            Uri uri;
            // Assets resolve under the optional folder, e.g. folder "tones" and uri "a.mp3" open
            // "tones/a.mp3"; the input is closed when the block ends.
            try (InputStream in = item.isAsset()
                    ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri)
                    : item.isRemote() ? new URL(item.uri).openStream() : new FileInputStream(Uri.parse(item.uri).getPath())) {
                OutputStream out;
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, item.title);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                // The flag of the requested type is true and the others false.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The media store writes the file into the shared folder of the sound type.
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                    // The row must exist first; its uri is what the output stream is opened on.
                    uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    out = getContentResolver().openOutputStream(uri);
                } else {
                    // Before Q the file is written directly; a failed mkdirs surfaces as an
                    // IOException from FileOutputStream.
                    File dir = Environment.getExternalStoragePublicDirectory(directory);
                    dir.mkdirs();
                    File file = new File(dir, name);
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    out = new FileOutputStream(file);
                    // The row is inserted while the file is still empty; the copy loop fills it
                    // afterwards.
                    uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                }
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Closed separately because out is assigned inside the block and cannot join
                    // the try-with-resources.
                    out.close();
                }
            }
            // Reached only after the copy and both streams are closed.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | RuntimeException e) {
            result = new Intent(PREFIX + "ERROR");
        }
        // Each intent sends one broadcast, success or error.
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
