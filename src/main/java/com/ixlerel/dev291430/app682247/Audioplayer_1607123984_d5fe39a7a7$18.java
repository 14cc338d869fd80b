/*
 * Shows the same track-info dialog without any fetched data: only the item's title and source are
 * filled, and artist, album, genre and comment are blank.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123984_d5fe39a7a7$18 implements Runnable {
    final /* synthetic */ Audioplayer_1607123984_d5fe39a7a7 player;
    final /* synthetic */ AudioItem item;

    Audioplayer_1607123984_d5fe39a7a7$18(Audioplayer_1607123984_d5fe39a7a7 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1607123984_d5fe39a7a7.access$5300(this.player);
        // Unlike the callback with track info, access$5500 runs here before the fields are filled,
        // not after access$5100.
        Audioplayer_1607123984_d5fe39a7a7.access$5500(this.player);
        this.player.infoTitle = this.item.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoGenre = "";
        this.player.infoComment = "";
        this.player.infoSource = this.item.source;
        Audioplayer_1607123984_d5fe39a7a7.access$5100(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
