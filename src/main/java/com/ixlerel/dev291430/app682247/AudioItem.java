package com.ixlerel.dev291430.app682247;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is an asset name relative to {@link Playlist#folder} when it
 * has no scheme, a file path or file:// uri, or an http(s) URL. It is also the cache key.
 */
public class AudioItem implements Parcelable {

    /**
     * The track type, parsed from the track types array: "audio", "stream" or "playlist".
     */
    public enum Type {
        AUDIO, STREAM, PLAYLIST;

        /**
         * A live stream has no end and no length.
         */
        public boolean isLiveStream() {
            return this == STREAM;
        }

        /**
         * Case-insensitive; null or an unknown name gives AUDIO.
         */
        static Type parse(String name) {
            for (Type type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return AUDIO;
        }
    }

    public String title;
    public String description;
    public String uri;
    public String artist;
    public String album;
    public String year;
    public Type type;

    public AudioItem(String uri, String title, String description, Type type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * The non-null "no item".
     */
    public static AudioItem empty() {
        return new AudioItem("", "", "", Type.AUDIO);
    }

    /**
     * Null-safe: two nulls are the same.
     */
    public static boolean areSame(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameAs(b);
    }

    /**
     * Same uri, type and title.
     */
    public boolean isSameAs(AudioItem other) {
        return other != null && type == other.type && equal(uri, other.uri) && equal(title, other.title);
    }

    public boolean isRemote() {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /**
     * An asset name has no scheme and is not an absolute path.
     */
    public boolean isAsset() {
        return uri != null && !uri.contains(":") && !uri.startsWith("/");
    }

    /**
     * Only remote audio files can be downloaded into the cache; live streams and playlists cannot.
     */
    public boolean isCacheable() {
        return isRemote() && type == Type.AUDIO;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), Type.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
