/*
 * Downloads a file on the IntentService worker thread and reports each stage through local
 * broadcasts: DOWNLOADING, repeated PROGRESS, then DOWNLOADED, CANCELLED or ERROR, each copying
 * the request's extras and adding FROM_URI. onStartCommand sees every intent first on the main
 * thread, so a cancel request takes effect at once instead of waiting in the queue behind the
 * running download. The two threads share the volatile fromUri, timestamp and cancel flags. The
 * ProgressListener handed to HttpDownloader records the total size, picks the buffer size and
 * returns the cancel flag after each chunk, which is how a cancel reaches a download in progress.
 */
package com.ixlerel.dev291430.app682247;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Identify the download being handled; written by onHandleIntent on the worker thread and read
     * by onStartCommand on the main thread, hence volatile.
     */
    private volatile long timestamp;
    private volatile String fromUri;
    /**
     * cancelled keeps the current result from being reported as downloaded; cancelSent records
     * that onStartCommand already broadcast CANCELLED, so onHandleIntent does not send it a second
     * time.
     */
    private volatile boolean cancelled;
    private volatile boolean cancelSent;

    LocalBroadcastManager broadcastManager;
    /**
     * Listener of the current download, replaced for each download and kept so a cancel or destroy
     * can set its flag.
     */
    ProgressListener progressListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags both the service and the running listener, so a download still in flight sees
        // cancellation when the service is destroyed.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.ixlerel.dev291430.app682247.FileDownloader.action.CANCEL")) {
                final String cancelUri = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI");
                final long cancelTimestamp = intent.getLongExtra("com.ixlerel.dev291430.app682247.extra.TIMESTAMP", 0L);
                // a cancel request older than the running download is ignored
                boolean matchesTimestamp = !(cancelTimestamp != 0L && timestamp != 0L) || cancelTimestamp >= timestamp;
                // A null URI cancels whatever is running; otherwise && binds tighter than ||, so
                // the URI must be non-empty, equal the current fromUri and pass the timestamp
                // check, which also passes when either timestamp is 0. Example: with a running
                // timestamp of 200, a cancel stamped 150 is ignored, while 200 or 0 cancels.
                if (cancelUri == null || cancelUri.length() > 0 && cancelUri.equals(fromUri) && matchesTimestamp) {
                    // Set before broadcasting so onHandleIntent, on seeing cancelled, skips its
                    // own CANCELLED broadcast.
                    cancelSent = true;
                    cancelled = true;
                    if (progressListener != null) {
                        progressListener.cancelled = true;
                    }
                    sendCancelled(fromUri, intent);
                    stopSelf();
                }
            }
        }
        // Cancel intents are still queued by the superclass; onHandleIntent drops them when they
        // arrive.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("com.ixlerel.dev291430.app682247.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        // Kept in fields so a cancel intent arriving on the main thread can be matched against
        // this download.
        fromUri = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.ixlerel.dev291430.app682247.extra.TIMESTAMP", 0L);
        final String filePath = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.TO_PATH");
        final String acceptHeader = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.ACCEPT_HEADER");
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev291430.app682247.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true, so without the extra an existing file is fetched again.
        final boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev291430.app682247.extra.OVERWRITE", true);

        if (fromUri != null && filePath != null) {
            final File downloaded = downloadFile(fromUri, filePath,
                    acceptHeader, unacceptableMimeTypes, overwrite, intent);

            // Once cancelled is set nothing is reported as downloaded, even if the transfer
            // finished.
            if (cancelled) {
                if (!cancelSent) {
                    sendCancelled(fromUri, intent);
                }
            } else {
               // downloaded is null after an IOException, which downloadFile has already reported
               // as ERROR.
               if (downloaded != null) {
                   sendDownloaded(fromUri, downloaded.getAbsolutePath(), intent);
               }
            }
        } else {
            // A missing source or target is reported as an error, with fromUri possibly null.
            sendError(fromUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

    private File downloadFile(String fromUri, String toPath,
                              String acceptHeader, Collection<String> unacceptableMimeTypes,
                              boolean overwrite, Intent sourceIntent) {
        File result = null;
        if (fromUri != null && toPath != null) {
            File file = new File(toPath);

            // A directory target gets a file name guessed from the URI; if none is found, the
            // IllegalArgumentException escapes onHandleIntent.
            if (file.isDirectory()) {
                final String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename != null) {
                    file = new File(file, filename);
                } else {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
            }

            // With overwrite off an existing file is returned untouched, so the caller reports
            // DOWNLOADED without any transfer or DOWNLOADING broadcast.
            if (!overwrite && file.exists()) {
                return file;
            }

            final WifiManager wifiManager =
                    (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

            try {
                if (wifiLock != null) {
                    // Not reference-counted, so the single release in finally frees it; an acquire
                    // failure is only logged and the download goes on without the lock.
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                }

                String filePath = file.getAbsolutePath();

                Intent intent = new Intent();
                intent.setAction("com.ixlerel.dev291430.app682247.FileDownloader.broadcast.DOWNLOADING");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (sourceIntent != null) {
                    // Source extras go first so the FROM_URI and resolved TO_PATH put after them
                    // override the values the request carried.
                    intent.putExtras(sourceIntent.getExtras());
                }
                intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", fromUri);
                intent.putExtra("com.ixlerel.dev291430.app682247.extra.TO_PATH", filePath);
                broadcastManager.sendBroadcast(intent);

                // Stored in the field so onStartCommand and onDestroy can cancel it; it gets a
                // copy of the source intent for its progress broadcasts.
                progressListener = new ProgressListener(fromUri, new Intent(sourceIntent));
                HttpDownloader.download(fromUri, file, acceptHeader, unacceptableMimeTypes, progressListener);
                // Set only when HttpDownloader.download returns without throwing; onHandleIntent
                // still checks cancelled before reporting it.
                result = file;

            } catch (IOException ioe) {
                // Only IOException is caught here; it becomes an ERROR broadcast with its message,
                // and result stays null.
                ioe.printStackTrace();
                sendError(fromUri, ioe.getMessage(), sourceIntent);
            } finally {
                // isHeld covers the case where acquire failed and the lock was never taken.
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
        return result;
    }

    /**
     * DOWNLOADED carries the absolute path of the final file, which differs from the requested
     * TO_PATH when that was a directory.
     */
    private void sendDownloaded(String fromUri, String filePath, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev291430.app682247.FileDownloader.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            intent.putExtras(sourceIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev291430.app682247.extra.TO_PATH", filePath);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendCancelled(String fromUri, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev291430.app682247.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            intent.putExtras(sourceIntent);
        }
        intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendError(String fromUri, String message, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev291430.app682247.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            intent.putExtras(sourceIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev291430.app682247.extra.ERROR_MESSAGE", message);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Links HttpDownloader to the service: records the total size, sizes the buffer and turns each
     * progress call into a PROGRESS broadcast.
     */
    final class ProgressListener implements HttpDownloader.DownloadListener {
        /**
         * Package-visible so the service can set it from the main thread in onStartCommand and
         * onDestroy.
         */
        boolean cancelled;
        private String fromUri;
        private long totalBytes;
        private Intent sourceIntent;

        ProgressListener(String fromUri, Intent sourceIntent) {
            this.fromUri = fromUri;
            this.sourceIntent = sourceIntent;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        /**
         * Example: 100,000,000 total bytes gives 5,000,000; 10,000,000 gives 500,000, so the
         * 2,097,152 floor applies; before setTotalBytes is called totalBytes is 0 and the floor is
         * used.
         */
        @Override
        public final int getBufferSize() {
            // 5% of the total, but at least 2 MiB
            return Math.max((int) (0.05 * totalBytes), 2 * 1024 * 1024);
        }

        /**
         * Sends deltaBytes as PROGRESS_BYTES along with the total unless cancelled; the returned
         * flag tells HttpDownloader whether cancellation was requested.
         */
        @Override
        public final boolean onProgress(long deltaBytes) {
            if (!cancelled) {
                sendProgress(fromUri, deltaBytes, totalBytes, sourceIntent);
            }
            return cancelled;
        }
    }

    /**
     * Progress extras are added after the copied source extras, so they override any entries with
     * the same keys.
     */
    private void sendProgress(String fromUri, long progressBytes, long totalBytes, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev291430.app682247.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            intent.putExtras(sourceIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev291430.app682247.extra.PROGRESS_BYTES", progressBytes);
        intent.putExtra("com.ixlerel.dev291430.app682247.extra.TOTAL_BYTES", totalBytes);
        broadcastManager.sendBroadcast(intent);
    }
}
