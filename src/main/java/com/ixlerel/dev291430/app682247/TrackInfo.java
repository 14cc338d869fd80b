package com.ixlerel.dev291430.app682247;

/**
 * What is known about a track: the SHOUTcast figures of a live stream, or the tags of a file or
 * asset.
 */
public class TrackInfo {

    private static final TrackInfo NONE = new TrackInfo();

    /**
     * Stream status; 0 means offline.
     */
    public int status;
    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    /**
     * Stream bitrate in kbps.
     */
    public int bitrate;
    String streamTitle = "";

    public String artist;
    public String title;
    public String album;
    public String year;
    public String genre;

    /**
     * The one instance that means "no info"; callers compare it by identity.
     */
    public static TrackInfo none() {
        return NONE;
    }

    /**
     * The song the stream is playing now; "" when unknown, never null.
     */
    public String getStreamTitle() {
        return streamTitle;
    }
}
