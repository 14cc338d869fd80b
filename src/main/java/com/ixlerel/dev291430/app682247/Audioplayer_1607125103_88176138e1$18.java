package com.ixlerel.dev291430.app682247;

/**
 * A fallback with no TrackInfo: it closes dialog 3 and shows dialog 2 with only the item's title
 * and description, clearing the other trackInfo fields.
 */
final class Audioplayer_1607125103_88176138e1$18
  implements Runnable
{
  final Audioplayer_1607125103_88176138e1 owner;
  
  final AudioItem val$item;
  
  Audioplayer_1607125103_88176138e1$18(Audioplayer_1607125103_88176138e1 paramAudioplayer_1607125103_88176138e1, AudioItem paramAudioItem)
  {
    owner = paramAudioplayer_1607125103_88176138e1;
    val$item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Audioplayer_1607125103_88176138e1.access$5300(owner);
    // Unlike the TrackInfo callback, access$5500 is called here before the fields are filled in.
    Audioplayer_1607125103_88176138e1.access$5500(owner);
    owner.trackInfoTitle = val$item.title;
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = val$item.description;
    Audioplayer_1607125103_88176138e1.access$5100(owner);
    owner.showingTrackInfo = true;
    owner.showDialog(2);
  }
}
