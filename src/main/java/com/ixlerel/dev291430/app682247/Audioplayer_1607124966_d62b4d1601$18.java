/*
 * Closes dialog 3 and shows dialog 2 with only the item's title and location filled, leaving
 * artist, album, genre and comment empty.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124966_d62b4d1601$18 implements Runnable
{
    final Audioplayer_1607124966_d62b4d1601 owner;
    final AudioItem item;

    Audioplayer_1607124966_d62b4d1601$18(Audioplayer_1607124966_d62b4d1601 activity, AudioItem audioItem)
    {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void run()
    {
        this.owner.removeDialog(3);
        Audioplayer_1607124966_d62b4d1601.access$5300(this.owner);
        // Here access$5500 runs before any field is filled and before trackInfoLoaded is set, and
        // access$5100 runs only after the fields are in place.
        Audioplayer_1607124966_d62b4d1601.access$5500(this.owner);
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoGenre = "";
        this.owner.trackInfoComment = "";
        this.owner.trackInfoLocation = this.item.location;
        Audioplayer_1607124966_d62b4d1601.access$5100(this.owner);
        this.owner.trackInfoLoaded = true;
        this.owner.showDialog(2);
    }
}
