/*
 * Fills the player's track-info fields for one AudioItem from a TrackInfo result and opens the
 * track-info display; a null result leaves artist, album and year blank, while title and
 * description always come from the item.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124798_b095448e09$17 implements TrackInfoCallback {
    final Audioplayer_1607124798_b095448e09 player;
    final AudioItem item;

    Audioplayer_1607124798_b095448e09$17(Audioplayer_1607124798_b095448e09 audioplayer, AudioItem audioitem) {
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown, and applyTrackInfo runs only after every
        // field is set.
        player.removeDialog(3);
        player.clearTrackInfo();
        player.trackInfoTitle = item.title;
        if (trackinfo != null) {
            player.trackInfoArtist = trackinfo.artist;
            player.trackInfoAlbum = trackinfo.album;
            player.trackInfoYear = trackinfo.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.applyTrackInfo();
        player.showingTrackInfo = true;
        player.showTrackInfoDialog();
        player.showDialog(2);
    }
}
