/*
 * When track info arrives, closes dialog 3, fills the owner's trackInfo fields from the item and
 * from the result, marks the info as loaded and shows dialog 2.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124966_d62b4d1601$17 implements TrackInfoCallback
{
    final Audioplayer_1607124966_d62b4d1601 owner;
    final AudioItem item;

    Audioplayer_1607124966_d62b4d1601$17(Audioplayer_1607124966_d62b4d1601 activity, AudioItem audioItem)
    {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.owner.removeDialog(3);
        Audioplayer_1607124966_d62b4d1601.access$5300(this.owner);
        this.owner.trackInfoTitle = this.item.title;
        // A null result still opens the dialog, with artist, album and genre set to empty strings.
        if (trackInfo != null)
        {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoGenre = trackInfo.genre;
        }
        else
        {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoGenre = "";
        }
        // The comment field is always empty here, since nothing from TrackInfo is used for it.
        this.owner.trackInfoComment = "";
        this.owner.trackInfoLocation = this.item.location;
        Audioplayer_1607124966_d62b4d1601.access$5100(this.owner);
        // The flag is set after access$5100 and before access$5500, and both run before
        // showDialog(2), so the dialog finds every field already filled.
        this.owner.trackInfoLoaded = true;
        Audioplayer_1607124966_d62b4d1601.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
