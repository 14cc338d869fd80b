package com.ixlerel.dev291430.app682247;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset through its file descriptor, which it closes.
 */
public class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor> {

    private final AudioInfoTask.OnAudioInfoLoaderListener listener;

    public AssetInfoTask(AudioInfoTask.OnAudioInfoLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * The tags of fds[0]; TrackInfo.none() when it cannot be read.
     */
    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... fds) {
        AssetFileDescriptor fd = fds[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return TrackInfo.none();
        } finally {
            release(retriever);
            try {
                fd.close();
            } catch (IOException e) {
                // The tags are read already.
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onAudioInfoLoaded(info);
    }
}
