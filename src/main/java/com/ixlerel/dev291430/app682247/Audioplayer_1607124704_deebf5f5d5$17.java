/*
 * Fills the player's track info fields once track details arrive, then shows the info dialog.
 * Title and description always come from the captured item. Artist, album and year come from the
 * details, or are blank when the details are null. The shoutcast field is always blanked, and
 * showingTrackInfo is set before the dialog is shown.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124704_deebf5f5d5$17 implements TrackInfoCallback {
	final Audioplayer_1607124704_deebf5f5d5 player;
	final AudioItem val$item;

	Audioplayer_1607124704_deebf5f5d5$17(Audioplayer_1607124704_deebf5f5d5 audioplayer_1607124704_deebf5f5d, AudioItem audioitem) {
		player = audioplayer_1607124704_deebf5f5d;
		val$item = audioitem;
	}

	@Override
	public final void onDetailsLoaded(TrackInfo trackinfo) {
		player.removeDialog(3);
		Audioplayer_1607124704_deebf5f5d5.access$5300(player);
		player.trackInfoTitle = val$item.title;
		if (trackinfo == null) {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		} else {
			player.trackInfoArtist = trackinfo.artist;
			player.trackInfoAlbum = trackinfo.album;
			player.trackInfoYear = trackinfo.year;
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = val$item.description;
		Audioplayer_1607124704_deebf5f5d5.access$5100(player);
		player.showingTrackInfo = true;
		Audioplayer_1607124704_deebf5f5d5.access$5500(player);
		player.showDialog(2);
	}
}
