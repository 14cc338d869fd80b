/*
 * Handles the track details for one audio item: it removes dialog 3, fills the player's track-info
 * fields from the item and, when present, the details, then shows dialog 2.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124474_8a922f4748$17 implements DetailsCallback {
    final Audioplayer_1607124474_8a922f4748 player;
    final AudioItem item;

    Audioplayer_1607124474_8a922f4748$17(Audioplayer_1607124474_8a922f4748 activity, AudioItem audioItem) {
        player = activity;
        item = audioItem;
    }

    @Override
    public final void onDetails(TrackDetails details) {
        player.removeDialog(3);
        Audioplayer_1607124474_8a922f4748.access$5300(player);
        player.trackInfoTitle = item.title;
        // With no details, artist, album and year are set to empty strings so no earlier track's
        // values remain.
        if (details != null) {
            player.trackInfoArtist = details.artist;
            player.trackInfoAlbum = details.album;
            player.trackInfoYear = details.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }

        // The shoutcast field is always cleared here, and the description comes from the item, not
        // from the details.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        Audioplayer_1607124474_8a922f4748.access$5100(player);
        player.showingTrackInfo = true;
        Audioplayer_1607124474_8a922f4748.access$5500(player);
        player.showDialog(2);
    }
}
