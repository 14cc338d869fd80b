package com.ixlerel.dev291430.app682247;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Downloads a URL to a file with an HTTP GET.
 */
public class HttpDownloader {

    /**
     * Called in this order: setTotalBytes, getBufferSize, then onProgress after every full buffer
     * and at the end.
     */
    public interface DownloadListener {
        void setTotalBytes(long totalBytes);

        int getBufferSize();

        /**
         * @param deltaBytes the bytes transferred so far
         * @return true to stop the download
         */
        boolean onProgress(long deltaBytes);
    }

    /**
     * Throws IOException for a failed request or a response whose MIME type is listed as
     * unacceptable. A failed or stopped transfer leaves no file.
     */
    public static void download(String url, File target, String acceptHeader,
                                Collection<String> unacceptableMimeTypes, DownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + url);
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + ": " + url);
                }
            }
            listener.setTotalBytes(Math.max(0, connection.getContentLength()));
            byte[] buffer = new byte[listener.getBufferSize()];

            boolean complete = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                long transferred = 0;
                int filled;
                boolean stop;
                do {
                    filled = 0;
                    for (int n; filled < buffer.length && (n = in.read(buffer, filled, buffer.length - filled)) != -1; ) {
                        filled += n;
                    }
                    out.write(buffer, 0, filled);
                    transferred += filled;
                    stop = listener.onProgress(transferred);
                } while (filled == buffer.length && !stop);
                complete = !stop;
            } finally {
                out.close();
                in.close();
                if (!complete) {
                    target.delete();
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
