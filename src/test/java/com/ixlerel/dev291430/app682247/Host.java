package com.ixlerel.dev291430.app682247;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Plays the system's part for the player under Robolectric: one instance of each service, bound
 * and started as the app asks; the app's server on 127.0.0.1:8765; media the player shadow knows.
 */
final class Host {

    final Application app = RuntimeEnvironment.getApplication();
    final Map<Class<?>, Service> services = new HashMap<>();
    final HttpServer server;
    /** The remote playlist that the app's playlist entry expands to. */
    volatile String m3u = "#EXTM3U\n#EXTINF:2,More track\nhttp://127.0.0.1:8765/track.wav\n";

    Host() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        serve("/more.m3u", () -> m3u);
        serve("/track.wav", () -> "RIFF....WAVE");
        serve("/7.html", () -> "<html><body>12,1,30,100,9,128,Some Song</body></html>");
        server.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addMedia(app);
        // The player binds the audio service with START, and again with PLAY from a row tap.
        bind(new Intent("com.ixlerel.dev291430.app682247.audio.action.START", null, app, AudioService.class), AudioService.class);
        bind(new Intent("com.ixlerel.dev291430.app682247.audio.action.PLAY", null, app, AudioService.class), AudioService.class);
        bind(new Intent(app, AudioCacheService.class), AudioCacheService.class);
    }

    /**
     * Gives the player shadow two-second media for the playlist's assets and remote tracks; asset
     * descriptors are told apart by their offset in the apk.
     */
    static void addMedia(Context context) throws IOException {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        for (String asset : new String[] {"audio/tone_a.wav", "audio/tone_c.wav"}) {
            AssetFileDescriptor afd = context.getAssets().openFd(asset);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
            afd.close();
        }
        for (String url : new String[] {"http://127.0.0.1:8765/track.wav", "http://127.0.0.1:8765/live"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
    }

    private void serve(String path, Supplier<String> body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.get().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".wav") ? "audio/wav" : "text/plain");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    void stop() {
        server.stop(0);
    }

    <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return type.cast(service);
    }

    private void bind(Intent intent, Class<? extends Service> type) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service(type).onBind(intent));
    }

    /**
     * Runs the started services' intents, and what they start in turn, with the main looper.
     */
    void run() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.filterEquals(new Intent(app, AudioCacheService.class))) {
                continue; // Robolectric lists the cache service's bind as a start.
            }
            Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
            if (service instanceof IntentService) {
                Method handle = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the services and the main looper until the condition holds or 5 s have passed, while
     * background tasks go on.
     */
    void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            run();
        }
    }

    /**
     * Opens the player from the home screen as a user does.
     */
    Audioplayer_1607122215_f22f953b33 openPlayer() throws Exception {
        Activity home = Robolectric.setupActivity(HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) home.findViewById(R.id.grid)).getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Audioplayer_1607122215_f22f953b33 player = Robolectric.buildActivity(Audioplayer_1607122215_f22f953b33.class, intent)
                .setup().get();
        run();
        return player;
    }
}
