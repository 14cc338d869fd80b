/*
 * Fills the player's track-info fields once track info has loaded and then shows the info dialog.
 * Title and description always come from the AudioItem; artist, album and year come from the
 * TrackInfo, or become empty strings when it is null, and the Shoutcast field is always cleared.
 * Dialog 3 is removed first, and dialog 2 is shown last, after showingTrackInfo is set.
 */
package com.ixlerel.dev291430.app682247;

final class TrackInfoDialogCallback implements TrackInfoCallback {

    final Audioplayer_1607125051_00c153aab7 player;
    final AudioItem item;

    TrackInfoDialogCallback(Audioplayer_1607125051_00c153aab7 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        this.player.removeDialog(3);
        Audioplayer_1607125051_00c153aab7.access$5300(this.player);
        this.player.trackInfoTitle = this.item.title;
        if (info != null) {
            this.player.trackInfoArtist = info.artist;
            this.player.trackInfoAlbum = info.album;
            this.player.trackInfoYear = info.year;
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        Audioplayer_1607125051_00c153aab7.access$5100(this.player);
        this.player.showingTrackInfo = true;
        Audioplayer_1607125051_00c153aab7.access$5500(this.player);
        this.player.showDialog(2);
    }
}
