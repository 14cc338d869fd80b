/*
 * A Runnable that shows track info for one AudioItem using only its title and description, with
 * artist, album, year and shoutcast blanked.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124798_b095448e09$18
        implements Runnable {
    final Audioplayer_1607124798_b095448e09 player;
    final AudioItem item;

    Audioplayer_1607124798_b095448e09$18(
            Audioplayer_1607124798_b095448e09 audioplayer, AudioItem audioitem) {
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.clearTrackInfo();
        // Unlike the TrackInfo callback, this calls showTrackInfoDialog before the fields are
        // filled; applyTrackInfo still runs after them.
        player.showTrackInfoDialog();
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.applyTrackInfo();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
