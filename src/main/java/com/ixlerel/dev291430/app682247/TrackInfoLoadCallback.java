/*
 * Called with fetched TrackInfo for one item. It fills the activity's track fields, prepares them
 * and shows dialog 2. Unlike ShowTrackInfoRunnable, it cancels the info task only after the data
 * is filled in.
 */
package com.ixlerel.dev291430.app682247;

final class TrackInfoLoadCallback implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1607123712_30460322bb activity;

    TrackInfoLoadCallback(Audioplayer_1607123712_30460322bb activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override // com.ixlerel.dev291430.app682247.TrackInfoCallback
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.clearTrackData();
        this.activity.trackTitle = this.item.title;
        // When info is null, artist, album and genre become empty strings rather than null, and
        // the title and location still come from the item.
        if (info != null) {
            this.activity.trackArtist = info.artist;
            this.activity.trackAlbum = info.album;
            this.activity.trackGenre = info.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        this.activity.trackComment = "";
        this.activity.trackLocation = this.item.location;
        this.activity.prepareTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.cancelTrackInfoTask();
        this.activity.showDialog(2);
    }
}
