package com.ixlerel.dev291430.app682247;

import android.content.Context;
import android.os.Environment;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache index: one CacheItem per download URL, with its file in the cache directory.
 * It is used from the service and from the saver, loader and updater threads, hence synchronized.
 */
public class AudioCacheMap {

    /**
     * Told of every file the map deletes.
     */
    public interface FileDeleteListener {
        void onFileDeleted(String filename, String filePath, boolean deleted);
    }

    /**
     * Stands for "no map"; it holds nothing.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public CacheConnection.StatusListener changeListener;
    public FileDeleteListener deleteListener;

    private final LinkedHashMap<String, CacheItem> items;

    /**
     * @param maxSize the most entries kept. Past it the least recently used entry is dropped and
     *                its file deleted.
     */
    public AudioCacheMap(final int maxSize, FileDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        this.items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() <= maxSize) {
                    return false;
                }
                File file = new File(getDirectory(), eldest.getValue().fileName);
                if (file.exists()) {
                    boolean deleted = file.delete();
                    if (AudioCacheMap.this.deleteListener != null) {
                        AudioCacheMap.this.deleteListener.onFileDeleted(eldest.getKey(), file.getPath(), deleted);
                    }
                }
                return true;
            }
        };
    }

    /**
     * The cache directory on external storage (see CacheSettings.isCacheAvailable).
     */
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.ixlerel.dev291430.app682247/cache/audio").getPath();
    }

    /**
     * The entry for the URL, created when missing. Its file name is made from the URL.
     */
    private CacheItem item(String url) {
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem();
            item.fileName = Integer.toHexString(url.hashCode()) + "_" + URLUtil.guessFileName(url, null, null);
            items.put(url, item);
        }
        return item;
    }

    private void changed(String url, CacheItem item) {
        if (changeListener != null) {
            changeListener.onStatusChanged(url, item.state);
        }
    }

    public synchronized void setItemState(String url, CacheItem.CacheState state) {
        CacheItem item = item(url);
        item.state = state;
        changed(url, item);
    }

    public synchronized void setItemFlag(String url, boolean cached) {
        CacheItem item = item(url);
        item.cached = cached;
        changed(url, item);
    }

    public synchronized void setItemSize(String url, int sizeInKB) {
        CacheItem item = item(url);
        item.sizeInKB = sizeInKB;
        changed(url, item);
    }

    public synchronized void setItemSizeAndState(String url, int sizeInKB, CacheItem.CacheState state) {
        CacheItem item = item(url);
        item.sizeInKB = sizeInKB;
        item.state = state;
        changed(url, item);
    }

    /**
     * Never null: a missing entry gives an empty item.
     */
    public synchronized CacheItem getItem(String url) {
        CacheItem item = items.get(url);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.CacheState getItemState(String url) {
        return getItem(url).state;
    }

    public synchronized boolean hasItem(String url) {
        return items.containsKey(url);
    }

    public synchronized boolean isCached(String url) {
        return getItem(url).cached;
    }

    /**
     * The cache file of an entry. Takes the URL, or an item's file name (CacheItem.fileName).
     */
    public synchronized String getFilePath(String urlOrFileName) {
        CacheItem item = items.get(urlOrFileName);
        return new File(getDirectory(), item != null ? item.fileName : new File(urlOrFileName).getName()).getPath();
    }

    public synchronized String getTempPath(String url) {
        return getItem(url).tempPath;
    }

    public synchronized String createTempPath(String url) {
        return getFilePath(url) + ".part";
    }

    public synchronized void setTempPath(String url, String tempPath) {
        item(url).tempPath = tempPath;
    }

    /**
     * Takes over the entries of the other map; they replace entries of the same URL.
     */
    public synchronized void merge(AudioCacheMap other) {
        synchronized (other) {
            items.putAll(other.items);
        }
    }

    /**
     * Writes the map as JSON to the app-private file.
     */
    synchronized void write(Context context, String filename) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            array.put(new JSONObject().put("url", entry.getKey()).put("fileName", item.fileName)
                    .put("cached", item.cached).put("state", item.state.name())
                    .put("size", item.sizeInKB).put("tempPath", item.tempPath));
        }
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(array.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Reads a map written by write. Throws FileNotFoundException when there is no such file.
     */
    static AudioCacheMap read(Context context, String filename) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = context.openFileInput(filename);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        JSONArray array = new JSONArray(bytes.toString("UTF-8"));
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            CacheItem item = new CacheItem();
            item.fileName = o.getString("fileName");
            item.cached = o.getBoolean("cached");
            item.state = CacheItem.CacheState.valueOf(o.getString("state"));
            item.sizeInKB = o.getInt("size");
            item.tempPath = o.getString("tempPath");
            map.items.put(o.getString("url"), item);
        }
        return map;
    }
}
