/*
 * Fills the player's track-info fields from a loaded TrackInfo, then displays them. It removes
 * dialog 3 and resets the fields, takes title and description from the item, and takes artist,
 * album and year from trackInfo. A null trackInfo leaves those three as empty strings, and the
 * shoutcast field is always cleared. The text is rebuilt before the views are updated and dialog 2
 * is shown.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124901_5b95e314a2$17 implements TrackInfoCallback {

    final Audioplayer_1607124901_5b95e314a2 player;
    final AudioItem item;

    Audioplayer_1607124901_5b95e314a2$17(Audioplayer_1607124901_5b95e314a2 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onLoaded(TrackInfo trackInfo) {
        player.removeDialog(3);
        player.resetTrackInfo();
        player.trackInfoTitle = item.title;
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.artist;
            player.trackInfoAlbum = trackInfo.album;
            player.trackInfoYear = trackInfo.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.updateTrackInfoText();
        player.showingTrackInfo = true;
        player.updateTrackInfoViews();
        player.showDialog(2);
    }
}
