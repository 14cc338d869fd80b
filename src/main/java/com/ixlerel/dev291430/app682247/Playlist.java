package com.ixlerel.dev291430.app682247;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A list of tracks with a cursor, a shuffle order and the shuffle and repeat modes.
 */
public class Playlist {

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /**
     * How the playlist comes to the player; the app's playlist loads on its own.
     */
    public enum LoadMode { AUTOMATIC }

    /**
     * Why the cursor moves on: the user asked, or the track ended.
     */
    public enum AdvanceReason { MANUAL, END_OF_TRACK }

    public String id;
    public String name;
    /** Asset folder of the items whose uri is an asset name. */
    public String folder;
    /** The activity that shows this playlist. */
    public String className;
    /** Carried with the playlist into its expander; nothing in the app sets them. */
    public int bufferSize;
    public String titlesPath;
    public String filesPath;
    public String typesPath;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /** The player state shown in the rows. */
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items;
    private int currentIndex = -1;
    /** The play order while shuffling: positions into items; null until shuffled. */
    private int[] order;

    Playlist(List<AudioItem> items) {
        this.items = items;
    }

    /**
     * Called before contentEquals; nothing needs preparing.
     */
    public static void sync() {
    }

    /**
     * True if some track of the resource arrays is a remote playlist that must be expanded.
     */
    public static boolean isExpandable(Context ctx, int typesRes, int filesRes) {
        Resources res = ctx.getResources();
        String[] types = res.getStringArray(typesRes);
        String[] files = res.getStringArray(filesRes);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.Type.parse(types[i]) == AudioItem.Type.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    /**
     * Same playlist means same id; null-safe.
     */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }

    /**
     * Same id and the same items in the same order.
     */
    public boolean contentEquals(Object other) {
        if (!(other instanceof Playlist) || !isSamePlaylist((Playlist) other) || size() != ((Playlist) other).size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!items.get(i).isSameAs(((Playlist) other).items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * An invalid index clears the cursor.
     */
    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).uri != null && items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a new random play order.
     */
    public void shuffle() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            list.add(i);
        }
        Collections.shuffle(list);
        order = new int[list.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = list.get(i);
        }
    }

    public boolean isShuffledLike(Playlist other) {
        return other != null && order != null && Arrays.equals(order, other.order);
    }

    /**
     * Moves the cursor to the next track of the play order (shuffled or not). At the end of a
     * track that repeats (ONE_TRACK) the cursor stays; past the last track it wraps round only with
     * ALL_TRACKS. Returns true when there is a track to play at the cursor, false at the end.
     */
    public boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        if (reason == AdvanceReason.END_OF_TRACK && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
            return true;
        }
        int position = positionOf(currentIndex) + 1;
        if (position >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        currentIndex = trackAt(position);
        return true;
    }

    /**
     * Moves the cursor back in the play order; before the first track it wraps round with
     * ALL_TRACKS and stays on the first track otherwise.
     */
    public void previous() {
        if (items.isEmpty()) {
            return;
        }
        int position = positionOf(currentIndex) - 1;
        if (position < 0) {
            position = repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0;
        }
        currentIndex = trackAt(position);
    }

    /** Position of a track in the play order; -1 for no track. */
    private int positionOf(int index) {
        if (index == -1 || shuffleMode != ShuffleMode.SHUFFLE) {
            return index;
        }
        if (order == null || order.length != items.size()) {
            shuffle();
        }
        for (int i = 0; i < order.length; i++) {
            if (order[i] == index) {
                return i;
            }
        }
        return -1;
    }

    private int trackAt(int position) {
        if (shuffleMode != ShuffleMode.SHUFFLE) {
            return position;
        }
        if (order == null || order.length != items.size()) {
            shuffle();
        }
        return order[position];
    }

    /**
     * Reads and writes the saved playlist, a JSON file in the app's private files:
     * {"timestamp": save time in ms, "id", "name", "folder", "className", "shuffleMode",
     * "repeatMode", "currentIndex", "items": [{"uri", "title", "description", "type", "artist",
     * "album", "year"}]}. Setting state to CANCELLED stops a running load or save.
     */
    public static class PlaylistLoader {

        public enum State { IDLE, LOADING, SAVING, DONE, FAILED, CANCELLED }

        public volatile State state = State.IDLE;

        /** Save time of the loaded file, epoch ms. */
        public long timestamp;

        private Playlist playlist;
        private JSONObject json;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isLoading() {
            return state == State.LOADING;
        }

        public boolean isSaving() {
            return state == State.SAVING;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public boolean hasFailed() {
            return state == State.FAILED;
        }

        /**
         * Throws FileNotFoundException when there is no such file. Content that is not a saved
         * playlist leaves the loader failed.
         */
        public void load(Context ctx, String filename) throws IOException {
            state = State.LOADING;
            StringBuilder text = new StringBuilder();
            try (Reader in = new InputStreamReader(ctx.openFileInput(filename), "UTF-8")) {
                char[] buffer = new char[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (isCancelled()) {
                        return;
                    }
                    text.append(buffer, 0, n);
                }
            }
            try {
                json = new JSONObject(text.toString());
                timestamp = json.getLong("timestamp");
                json.getJSONArray("items");
            } catch (JSONException e) {
                state = State.FAILED;
                return;
            }
            if (!isCancelled()) {
                state = State.DONE;
            }
        }

        /**
         * The playlist read by load.
         */
        public Playlist createPlaylist(Context ctx) {
            PlaylistExpander expander = new PlaylistExpander(ctx);
            expander.id = json.optString("id", null);
            expander.name = json.optString("name", expander.name);
            expander.folder = json.optString("folder", expander.folder);
            expander.className = json.optString("className", null);
            expander.shuffleMode = ShuffleMode.valueOf(json.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name()));
            expander.repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
            JSONArray array = json.optJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                AudioItem item = new AudioItem(o.optString("uri", null), o.optString("title", null),
                        o.optString("description", null), AudioItem.Type.parse(o.optString("type", null)));
                item.artist = o.optString("artist", null);
                item.album = o.optString("album", null);
                item.year = o.optString("year", null);
                expander.items.add(item);
            }
            Playlist result = expander.build();
            result.setCurrentIndex(json.optInt("currentIndex", -1));
            return result;
        }

        /**
         * Writes the playlist with the current time; a cancelled save throws
         * InterruptedIOException and writes nothing.
         */
        public void save(Context ctx, String filename) throws IOException {
            state = State.SAVING;
            byte[] bytes;
            try {
                JSONArray array = new JSONArray();
                for (AudioItem item : playlist.items) {
                    array.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                            .put("description", item.description).put("type", item.type.name())
                            .put("artist", item.artist).put("album", item.album).put("year", item.year));
                }
                timestamp = System.currentTimeMillis();
                bytes = new JSONObject().put("timestamp", timestamp).put("id", playlist.id)
                        .put("name", playlist.name).put("folder", playlist.folder)
                        .put("className", playlist.className).put("shuffleMode", playlist.shuffleMode.name())
                        .put("repeatMode", playlist.repeatMode.name()).put("currentIndex", playlist.currentIndex)
                        .put("items", array).toString().getBytes("UTF-8");
            } catch (JSONException e) {
                state = State.FAILED;
                throw new IOException(e);
            }
            if (isCancelled()) {
                throw new InterruptedIOException("cancelled");
            }
            try (OutputStream out = ctx.openFileOutput(filename, Context.MODE_PRIVATE)) {
                out.write(bytes);
            }
            state = State.DONE;
        }
    }

    /**
     * Builds a playlist from the four parallel track arrays (files, titles, descriptions, types).
     * expand replaces each "playlist" track by the entries of its remote M3U file.
     */
    public static class PlaylistExpander {

        public String id;
        public String name;
        public String folder = "audio";
        public String className;
        public LoadMode loadMode = LoadMode.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public int bufferSize;
        public String titlesPath;
        public String filesPath;
        public String typesPath;

        private final List<AudioItem> items = new ArrayList<>();
        private volatile boolean started;
        private volatile boolean expanding;
        private volatile boolean cancelled;
        private boolean failed;
        private volatile HttpURLConnection connection;

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Named after the app.
         */
        public PlaylistExpander(Context ctx) {
            this(null, ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString());
        }

        public boolean isStarted() {
            return started;
        }

        public boolean isExpanding() {
            return expanding;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * May be called from another thread; a running download is cut off.
         */
        public void cancel() {
            cancelled = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        /**
         * Adds the tracks of the resource arrays as they are, without expanding.
         */
        public PlaylistExpander loadResources(Context ctx, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources res = ctx.getResources();
            String[] files = res.getStringArray(filesRes);
            String[] titles = res.getStringArray(titlesRes);
            String[] descriptions = res.getStringArray(descriptionsRes);
            String[] types = res.getStringArray(typesRes);
            for (int i = 0; i < files.length; i++) {
                items.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), AudioItem.Type.parse(at(types, i))));
            }
            return this;
        }

        /**
         * Adds the tracks, fetching each remote playlist and adding its entries in its place. A
         * failed fetch fails the expansion; see getResult.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            started = true;
            for (int i = 0; i < files.length && !cancelled && !failed; i++) {
                AudioItem.Type type = AudioItem.Type.parse(at(trackTypes, i));
                if (type == AudioItem.Type.PLAYLIST) {
                    expanding = true;
                    try {
                        fetch(files[i]);
                    } catch (IOException e) {
                        failed = true;
                    } catch (RuntimeException e) {
                        // HttpURLConnection can throw this when cancel disconnects it mid-request.
                        if (!cancelled) throw e;
                    }
                    expanding = false;
                } else {
                    items.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), type));
                }
            }
            return this;
        }

        /**
         * Reads an M3U file: every line that is neither blank nor a comment is a uri, relative to
         * the file's URL; a preceding "#EXTINF:seconds,title" gives its title, and -1 seconds
         * marks a live stream.
         */
        private void fetch(String url) throws IOException {
            URL base = new URL(url);
            connection = (HttpURLConnection) base.openConnection();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String title = null;
                AudioItem.Type type = AudioItem.Type.AUDIO;
                for (String line; !cancelled && (line = in.readLine()) != null; ) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        int comma = line.indexOf(',');
                        String seconds = comma < 0 ? line.substring(8) : line.substring(8, comma);
                        type = seconds.trim().equals("-1") ? AudioItem.Type.STREAM : AudioItem.Type.AUDIO;
                        title = comma < 0 ? null : line.substring(comma + 1).trim();
                    } else if (!line.isEmpty() && !line.startsWith("#")) {
                        items.add(new AudioItem(new URL(base, line).toString(), title, null, type));
                        title = null;
                        type = AudioItem.Type.AUDIO;
                    }
                }
            } finally {
                connection.disconnect();
                connection = null;
            }
        }

        /**
         * The expanded playlist, or null when expanding failed or was cancelled.
         */
        public Playlist getResult() {
            return failed || cancelled ? null : build();
        }

        public Playlist build() {
            Playlist playlist = new Playlist(new ArrayList<>(items));
            playlist.id = id;
            playlist.name = name;
            playlist.folder = folder;
            playlist.className = className;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.bufferSize = bufferSize;
            playlist.titlesPath = titlesPath;
            playlist.filesPath = filesPath;
            playlist.typesPath = typesPath;
            return playlist;
        }

        private static String at(String[] array, int i) {
            return array != null && i < array.length ? array[i] : null;
        }
    }
}
