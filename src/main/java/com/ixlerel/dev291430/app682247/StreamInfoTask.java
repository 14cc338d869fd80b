package com.ixlerel.dev291430.app682247;

import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the SHOUTcast v1 status page "7.html" of a live stream's server. Its body is
 * "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song title".
 */
public class StreamInfoTask extends TrackInfoTask<String> {

    public interface OnStreamInfoLoaderListener {
        void onStreamInfoLoaded(TrackInfo info);
    }

    private static final int TIMEOUT_MS = 10000;
    private final OnStreamInfoLoaderListener listener;

    public StreamInfoTask(OnStreamInfoLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * The figures of the server of stream urls[0], e.g. http://host:port/7.html for
     * http://host:port/stream; TrackInfo.none() when the page cannot be had or read.
     */
    @Override
    protected TrackInfo doInBackground(String... urls) {
        try {
            URL stream = new URL(urls[0]);
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) page.openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // A SHOUTcast v1 server answers other clients with the stream itself.
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return TrackInfo.none();
                }
                return parse(read(connection.getInputStream()));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return TrackInfo.none();
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onStreamInfoLoaded(info);
    }

    /**
     * The fields of the page; the song title may itself hold commas and HTML entities.
     */
    static TrackInfo parse(String html) {
        String[] fields = Html.fromHtml(html).toString().trim().split(",", 7);
        if (fields.length < 6) {
            return TrackInfo.none();
        }
        TrackInfo info = new TrackInfo();
        info.currentListeners = Integer.parseInt(fields[0].trim());
        info.status = Integer.parseInt(fields[1].trim());
        info.peakListeners = Integer.parseInt(fields[2].trim());
        info.maxListeners = Integer.parseInt(fields[3].trim());
        info.uniqueListeners = Integer.parseInt(fields[4].trim());
        info.bitrate = Integer.parseInt(fields[5].trim());
        info.streamTitle = fields.length > 6 ? fields[6].trim() : "";
        return info;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
