/*
 * Handles fetched track info for one item by closing dialog 3, filling the player's fave fields
 * from the item and the info, setting savingFave, and then showing dialog 2.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124104_d305ae54cf$17 implements TrackInfoCallback {
    final Audioplayer_1607124104_d305ae54cf outer;
	final AudioItem item;

	Audioplayer_1607124104_d305ae54cf$17(Audioplayer_1607124104_d305ae54cf outer, AudioItem item) {
        this.outer = outer;
		this.item = item;
	}

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);

        Audioplayer_1607124104_d305ae54cf.access$5300(outer);

        outer.faveLocation = item.location;

        // With no track info, title, artist and album become empty strings instead of keeping
        // earlier values.
        if (trackInfo != null) {
            outer.faveTitle = trackInfo.title;
            outer.faveArtist = trackInfo.artist;
            outer.faveAlbum = trackInfo.album;
        }
        else {
            outer.faveTitle = "";
            outer.faveArtist = "";
            outer.faveAlbum = "";
        }
        outer.faveDescription = "";
        outer.faveType = item.type;

        Audioplayer_1607124104_d305ae54cf.access$5100(outer);

        outer.savingFave = true;

        Audioplayer_1607124104_d305ae54cf.access$5500(outer);
        outer.showDialog(2);
    }
}
