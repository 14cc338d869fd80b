/*
 * Shows track info for one audio item without looked-up details: it removes dialog 3, takes the
 * title and description from the item, clears artist, album, year and shoutcast, and shows dialog
 * 2.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124474_8a922f4748$18 implements Runnable {
    final Audioplayer_1607124474_8a922f4748 player;
    final AudioItem item;

    Audioplayer_1607124474_8a922f4748$18(Audioplayer_1607124474_8a922f4748 activity, AudioItem audioItem) {
        player = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1607124474_8a922f4748.access$5300(player);
        // Unlike in the details callback, this accessor runs before the fields are filled.
        Audioplayer_1607124474_8a922f4748.access$5500(player);
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        Audioplayer_1607124474_8a922f4748.access$5100(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
