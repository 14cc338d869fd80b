/*
 * Shows track info for an item with no looked-up details. Like the TrackInfo callback, it removes
 * dialog 3, resets the fields and shows dialog 2, but artist, album, year and shoutcast are always
 * empty. Here the views are updated right after the reset, before the title and description are
 * set and the text is rebuilt.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124901_5b95e314a2$18 implements Runnable {

    final Audioplayer_1607124901_5b95e314a2 player;
    final AudioItem item;

    Audioplayer_1607124901_5b95e314a2$18(
            Audioplayer_1607124901_5b95e314a2 player,
            AudioItem item
    ) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        player.resetTrackInfo();
        player.updateTrackInfoViews();
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.updateTrackInfoText();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
