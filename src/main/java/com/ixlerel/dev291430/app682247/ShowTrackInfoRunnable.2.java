/*
 * Shows track info for an item from its title and location alone, leaving artist, album, genre and
 * comment empty, then swaps dialog 3 for dialog 2 on the activity.
 */
package com.ixlerel.dev291430.app682247;

final class ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1607123712_30460322bb activity;

    ShowTrackInfoRunnable(Audioplayer_1607123712_30460322bb activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackData();
        this.activity.cancelTrackInfoTask();
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackLocation = this.item.location;
        this.activity.prepareTrackInfo();
        // trackInfoReady is set only after prepareTrackInfo has run and before showDialog(2).
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
