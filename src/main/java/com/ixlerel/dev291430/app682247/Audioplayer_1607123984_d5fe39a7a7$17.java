/*
 * Called with track info for one item: it removes dialog 3, fills the player's info fields and
 * shows dialog 2.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123984_d5fe39a7a7$17 implements TrackInfoCallback {
    final /* synthetic */ Audioplayer_1607123984_d5fe39a7a7 player;
    final /* synthetic */ AudioItem item;

    Audioplayer_1607123984_d5fe39a7a7$17(Audioplayer_1607123984_d5fe39a7a7 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        Audioplayer_1607123984_d5fe39a7a7.access$5300(this.player);
        this.player.infoTitle = this.item.title;
        // Artist, album and genre come from the TrackInfo when it is present and are blank when it
        // is null, while title and source always come from the item.
        if (trackInfo != null) {
            this.player.infoArtist = trackInfo.artist;
            this.player.infoAlbum = trackInfo.album;
            this.player.infoGenre = trackInfo.genre;
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoGenre = "";
        }
        this.player.infoComment = "";
        this.player.infoSource = this.item.source;
        Audioplayer_1607123984_d5fe39a7a7.access$5100(this.player);
        // The flag is set before showDialog(2), so the dialog is built with showingTrackInfo
        // already true.
        this.player.showingTrackInfo = true;
        Audioplayer_1607123984_d5fe39a7a7.access$5500(this.player);
        this.player.showDialog(2);
    }
}
