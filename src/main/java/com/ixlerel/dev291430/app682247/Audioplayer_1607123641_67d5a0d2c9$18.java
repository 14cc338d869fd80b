/*
 * Runnable that fills the info fields with the item's title and location and leaves artist, album,
 * genre and comment empty. It removes dialog 3 and calls access$5500 before setting them, then
 * shows dialog 2.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123641_67d5a0d2c9$18 implements Runnable
{
    final Audioplayer_1607123641_67d5a0d2c9 outer;
    final AudioItem item;

    Audioplayer_1607123641_67d5a0d2c9$18 (Audioplayer_1607123641_67d5a0d2c9 paramAudioplayer_1607123641_67d5a0d2c9, AudioItem paramAudioItem)
    {
	outer = paramAudioplayer_1607123641_67d5a0d2c9;
	item = paramAudioItem;
    }

    @Override
    public final void run ()
    {
	outer.removeDialog(3);
	Audioplayer_1607123641_67d5a0d2c9.access$5300(outer);
	Audioplayer_1607123641_67d5a0d2c9.access$5500(outer);
	outer.infoTitle = item.title;
	outer.infoArtist = "";
	outer.infoAlbum = "";
	outer.infoGenre = "";
	outer.infoComment = "";
	outer.infoLocation = item.location;
	Audioplayer_1607123641_67d5a0d2c9.access$5100(outer);
	outer.showingTrackInfo = true;
	outer.showDialog(2);
    }
}
