/*
 * Handles loaded track info for one AudioItem: removes dialog 3, fills the outer info fields from
 * the item and the track info, blanking artist, album and year when it is null, then marks the
 * info shown and opens dialog 2.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124303_008766b84b$17 implements TrackInfoCallback {

	final Audioplayer_1607124303_008766b84b outer;
	final AudioItem item;

	Audioplayer_1607124303_008766b84b$17(Audioplayer_1607124303_008766b84b this_,
			AudioItem audioitem) {

		outer = this_;
		item = audioitem;

	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackinfo) {

		outer.removeDialog(3);
		Audioplayer_1607124303_008766b84b.access$5300(outer);

		outer.infoTitle = item.title;
		if (trackinfo != null) {
			outer.infoArtist = trackinfo.artist;
			outer.infoAlbum = trackinfo.album;
			outer.infoYear = trackinfo.year;
		} else {
			outer.infoArtist = ("");
			outer.infoAlbum = ("");
			outer.infoYear = ("");
		}
		outer.infoComment = ("");
		outer.infoDescription = item.description;
		Audioplayer_1607124303_008766b84b.access$5100(outer);

		outer.trackInfoShown = true;
		Audioplayer_1607124303_008766b84b.access$5500(outer);
		outer.showDialog(2);

	}

}
