/*
 * Fills the player's track info fields from the captured item alone, with artist, album, year and
 * shoutcast blanked, then sets showingTrackInfo and shows dialog 2. Unlike the details callback,
 * it calls access$5500 before filling the fields instead of after setting the flag.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124704_deebf5f5d5$18 implements Runnable {
	final Audioplayer_1607124704_deebf5f5d5 player;
	final AudioItem val$item;

	Audioplayer_1607124704_deebf5f5d5$18(Audioplayer_1607124704_deebf5f5d5 audioplayer_1607124704_deebf5f5d, AudioItem audioitem) {
		player = audioplayer_1607124704_deebf5f5d;
		val$item = audioitem;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Audioplayer_1607124704_deebf5f5d5.access$5300(player);
		Audioplayer_1607124704_deebf5f5d5.access$5500(player);
		player.trackInfoTitle = val$item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = val$item.description;
		Audioplayer_1607124704_deebf5f5d5.access$5100(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
