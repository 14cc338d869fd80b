/*
 * Fills the outer instance's info fields from the item and the fetched details, then marks track
 * info as showing and shows dialog 2. It removes dialog 3 before this and calls access$5300,
 * access$5100 and access$5500 along the way.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123641_67d5a0d2c9$17 implements DetailsCallback
{
    final Audioplayer_1607123641_67d5a0d2c9 outer;
    final AudioItem item;

    Audioplayer_1607123641_67d5a0d2c9$17 (Audioplayer_1607123641_67d5a0d2c9 paramAudioplayer_1607123641_67d5a0d2c9, AudioItem paramAudioItem)
    {
	outer = paramAudioplayer_1607123641_67d5a0d2c9;
	item = paramAudioItem;
    }

    @Override
    public final void onDetails (TrackDetails trackDetails)
    {
	outer.removeDialog(3);
	Audioplayer_1607123641_67d5a0d2c9.access$5300(outer);
	outer.infoTitle = item.title;

	// Null details leave artist, album and genre as empty strings rather than null.
	if (trackDetails != null)
	{
	    outer.infoArtist = trackDetails.artist;
	    outer.infoAlbum = trackDetails.album;
	    outer.infoGenre = trackDetails.genre;
	} else
	{
	    outer.infoArtist = "";
	    outer.infoAlbum = "";
	    outer.infoGenre = "";
	}

	// The comment is cleared on every call, whether or not details arrived.
	outer.infoComment = "";
	outer.infoLocation = item.location;
	Audioplayer_1607123641_67d5a0d2c9.access$5100(outer);
	outer.showingTrackInfo = true;
	Audioplayer_1607123641_67d5a0d2c9.access$5500(outer);
	outer.showDialog(2);
    }
}
