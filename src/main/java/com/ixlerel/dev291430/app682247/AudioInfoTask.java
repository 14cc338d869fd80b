/*
 * An AsyncTask that opens a MediaMetadataRetriever on a track string in the background. The tags
 * are read with the TrackInfoTask helpers and handed to the listener on the main thread.
 */
package com.ixlerel.dev291430.app682247;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.HashMap;

/**
 * Reads the tags of a file (a path or file:// uri) or a remote http(s) track.
 */
public class AudioInfoTask extends TrackInfoTask<String> {

    public interface OnAudioInfoLoaderListener {
        void onAudioInfoLoaded(TrackInfo info);
    }

    private final OnAudioInfoLoaderListener listener;

    public AudioInfoTask(OnAudioInfoLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * The tags of uris[0]; TrackInfo.none() when it cannot be read.
     */
    @Override
    protected TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri uri = Uri.parse(uris[0]);
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                retriever.setDataSource(uris[0], new HashMap<String, String>());
            } else if ("file".equalsIgnoreCase(scheme)) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(uris[0]);
            }
            return readTags(retriever);
        } catch (RuntimeException e) {
            return TrackInfo.none();
        } finally {
            release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onAudioInfoLoaded(info);
    }
}
