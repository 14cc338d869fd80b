/*
 * Robolectric tests of AudioCacheService and FileDownloader against a local HttpServer that serves
 * 2000-byte responses. setUp records every local broadcast of interest by its short action name;
 * the tests assert on that list. runStarted runs queued IntentService starts synchronously on the
 * test thread, and the slow path pauses a response midway through two latches. The tests cover
 * download, cache hit and delete, cancel mid-download, saving and merging the cache map, failed
 * downloads and FileDownloader's target rules.
 */
package com.ixlerel.dev291430.app682247;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Stripped from received actions so assertions compare short names.
     */
    private static final String P = "com.ixlerel.dev291430.app682247.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in step with received: an index into one finds the intent in the other.
     */
    private final List<String> actions = new ArrayList<>();
    private final List<Intent> received = new ArrayList<>();
    /**
     * Counted down once a slow response has sent its first 1000 bytes; release lets it send the
     * rest.
     */
    private final CountDownLatch requested = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;

    /**
     * 2000 bytes per file: audio/mpeg, or text/html for *.html. /slow* waits after 1000 bytes until released.
     */
    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 picks a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html" : "audio/mpeg");
            // The declared length of 2000 lets the client know the full size; the progress extra
            // is checked against it.
            exchange.sendResponseHeaders(200, 2000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            if (path.startsWith("/slow")) {
                requested.countDown();
                try {
                    release.await(10, SECONDS);
                } catch (InterruptedException e) {
                    // On interrupt the handler returns without the second half or closing the
                    // exchange.
                    return;
                }
            }
            out.write(new byte[1000]);
            exchange.close();
        });
        server.start();
        IntentFilter filter = new IntentFilter();
        for (String a : asList("FileDownloader.broadcast.PROGRESS", "FileDownloader.broadcast.CANCELLED",
                "AudioCache.broadcast.DOWNLOADED", "AudioCache.broadcast.ALREADY_IN_CACHE",
                "AudioCache.broadcast.DELETED", "AudioCache.broadcast.ERROR", "AudioCache.broadcast.SAVED")) {
            filter.addAction(P + a);
        }
        // Broadcasts that carry the default category still match; intents without categories match
        // either way.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction().substring(P.length()));
                received.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Frees a slow handler still waiting, so no server thread stays blocked after the test.
        release.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private Intent cacheIntent(String action, String url) {
        return new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", url);
    }

    private ServiceController<AudioCacheService> startCache(Intent intent) {
        // Created, then started with flags 0 and start id 1.
        return Robolectric.buildService(AudioCacheService.class, intent).create().startCommand(0, 1);
    }

    /**
     * The service as the player gets it, through its binder.
     */
    private static AudioCacheService bind(ServiceController<AudioCacheService> controller) {
        // Reaches the service through the LocalBinder returned by onBind, as a bound client would.
        return (AudioCacheService) ((LocalBinder) controller.get().onBind(new Intent())).service.get();
    }

    /**
     * Runs each started IntentService's work as its worker thread would, then delivers the broadcasts.
     */
    private void runStarted() throws Exception {
        // Loops until the queue is empty, so services started by handled work also run.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            // Reflection is needed because the class is known only from the intent's component
            // name; each intent gets a freshly created service.
            onHandleIntent.invoke(Robolectric.buildService(type.asSubclass(android.app.Service.class)).create().get(), intent);
            // Delivers the broadcasts the work posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Delivers main-thread work until the condition holds (background threads may still be busy).
     */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times at 10 ms, about 5 s, then asserts once more so a timeout fails.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void downloadIsCachedAnsweredAtOnceAfterwardsAndDeleted() throws Exception {
        String url = url("/a.mp3");
        AudioCacheService service = startCache(cacheIntent("DOWNLOAD", url)).get();
        runStarted();
        assertTrue(actions.containsAll(asList("FileDownloader.broadcast.PROGRESS", "AudioCache.broadcast.DOWNLOADED")));
        // The first progress broadcast already reports the full 2000 bytes.
        assertEquals(2000, received.get(actions.indexOf("FileDownloader.broadcast.PROGRESS"))
                .getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        File file = new File(service.getFilePath(url));
        assertEquals(service.getCacheDirectory(), file.getParent());
        assertEquals(2000, file.length());
        assertTrue(service.isCached(url));
        assertEquals(CacheItem.CacheState.DOWNLOADED, service.getItem(url).state);

        actions.clear();
        // A cached url is answered at once: only ALREADY_IN_CACHE, foreground stopped, nothing
        // started.
        service.onStartCommand(cacheIntent("DOWNLOAD", url), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("AudioCache.broadcast.ALREADY_IN_CACHE"), actions);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf(app).getNextStartedService());

        service.onStartCommand(cacheIntent("DELETE", url), 0, 3);
        // Deletion completes off the main thread, hence the polling.
        idleUntil(() -> actions.contains("AudioCache.broadcast.DELETED"));
        assertFalse(file.exists());
        assertFalse(service.isCached(url));
    }

    @Test
    public void cancelStopsTheRunningDownload() throws Exception {
        String url = url("/slow.mp3");
        // Created without a start command and used through its binder.
        AudioCacheService service = bind(Robolectric.buildService(AudioCacheService.class).create());
        service.queueDownload(url);
        // the download runs on the downloader's own worker thread
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits until half the file is sent, so the cancel lands mid-download.
        assertTrue(requested.await(10, SECONDS));
        service.cancelDownload(url);
        // The cancel reaches the downloader as a second start intent, after which it stops itself.
        downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(downloader.get()).isStoppedBySelf());
        downloader.destroy();
        release.countDown();
        // the worker reads the rest, sees the cancel and ends
        ((Looper) ReflectionHelpers.getField(downloader.get(), "mServiceLooper")).getThread().join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one CANCELLED, no DOWNLOADED, and the partial file is gone.
        assertEquals(1, Collections.frequency(actions, "FileDownloader.broadcast.CANCELLED"));
        assertFalse(actions.contains("AudioCache.broadcast.DOWNLOADED"));
        assertEquals(CacheItem.CacheState.CANCELLED, service.getItem(url).state);
        assertFalse(new File(service.getFilePath(url)).exists());
    }

    @Test
    public void cacheMapIsSavedThenLoadedAndMergedByANewService() throws Exception {
        String url = url("/a.mp3");
        AudioCacheService first = bind(Robolectric.buildService(AudioCacheService.class).create());
        // The key names a file in app storage, as getFileStreamPath checks below.
        first.setCurrentKey("old.dat");
        runStarted();
        first.setItemFlag(url, true);
        first.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE"), 0, 1);
        runStarted();
        assertTrue(actions.contains("AudioCache.broadcast.SAVED"));
        // Clearing the in-memory entry for the key leaves only the saved file.
        AudioCacheService.registerCacheMap("old.dat", null); // as after a restart: only the file is left

        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService second = bind(controller);
        second.setCurrentKey("audio_cache.dat");
        // The old file's entries join the second map, and the old file is then removed.
        second.loadAndMergeCache("old.dat");
        runStarted();
        assertTrue(second.isCached(url));
        idleUntil(() -> !app.getFileStreamPath("old.dat").exists());
        controller.destroy(); // saves the merged map under audio_cache.dat
        runStarted();
        AudioCacheService.registerCacheMap("audio_cache.dat", null);

        // The url can come only from the saved audio_cache.dat file.
        AudioCacheService third = bind(Robolectric.buildService(AudioCacheService.class).create());
        third.setCurrentKey("audio_cache.dat");
        runStarted();
        assertTrue(third.isCached(url));
        // Clears the entry so later tests start without it.
        AudioCacheService.registerCacheMap("audio_cache.dat", null);
    }

    @Test
    public void unreachableUrlOrHtmlAnswerEndsInErrorWithoutFile() throws Exception {
        // Binding then closing frees the port, so connecting to it is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        socket.close();
        // One refused connection and one text/html answer; both must end in ERROR.
        for (String url : asList("http://127.0.0.1:" + socket.getLocalPort() + "/a.mp3", url("/page.html"))) {
            actions.clear();
            ServiceController<AudioCacheService> controller = startCache(cacheIntent("DOWNLOAD", url));
            runStarted();
            assertEquals(asList("AudioCache.broadcast.ERROR"), actions);
            // The ERROR broadcast carries the url in its FILE extra.
            assertEquals(url, received.get(received.size() - 1).getStringExtra(P + "extra.FILE"));
            assertEquals(CacheItem.CacheState.ERROR, controller.get().getItem(url).state);
            assertFalse(new File(controller.get().getFilePath(url)).exists());
            controller.destroy();
        }
    }

    @Test
    public void fileDownloaderWritesToPathOrFolderAndKeepsAnExistingFile() throws Exception {
        // onHandleIntent is called directly, running each download on the test thread.
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
        File folder = app.getFilesDir();
        File path = new File(folder, "x.bin");
        downloader.onHandleIntent(new Intent().putExtra(P + "extra.FROM_URI", url("/a.mp3"))
                .putExtra(P + "extra.TO_PATH", path.getPath()));
        assertEquals(2000, path.length());
        // A folder as TO_PATH takes the url's last segment as file name, here song.mp3.
        downloader.onHandleIntent(new Intent().putExtra(P + "extra.FROM_URI", url("/song.mp3"))
                .putExtra(P + "extra.TO_PATH", folder.getPath()));
        assertEquals(2000, new File(folder, "song.mp3").length());

        // Truncates to an empty file; with OVERWRITE false it must stay at length 0.
        new FileOutputStream(path).close();
        downloader.onHandleIntent(new Intent().putExtra(P + "extra.FROM_URI", url("/a.mp3"))
                .putExtra(P + "extra.TO_PATH", path.getPath()).putExtra(P + "extra.OVERWRITE", false));
        assertEquals(0, path.length());
    }
}
