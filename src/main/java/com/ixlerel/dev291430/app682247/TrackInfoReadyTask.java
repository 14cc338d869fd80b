/*
 * Shows the track-info dialog for an item using only the item's own data: it closes dialog 3, sets
 * title and description from the item, clears artist, album, year and Shoutcast, then sets
 * showingTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev291430.app682247;

final class TrackInfoReadyTask implements Runnable {

    final Audioplayer_1607125051_00c153aab7 player;
    final AudioItem item;

    TrackInfoReadyTask(Audioplayer_1607125051_00c153aab7 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1607125051_00c153aab7.access$5300(this.player);
        // Unlike TrackInfoDialogCallback, access$5500 runs here before the track-info fields are
        // filled.
        Audioplayer_1607125051_00c153aab7.access$5500(this.player);
        this.player.trackInfoTitle = this.item.title;
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        Audioplayer_1607125051_00c153aab7.access$5100(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
