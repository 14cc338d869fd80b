package com.ixlerel.dev291430.app682247;

/**
 * When track info arrives, it closes dialog 3, fills the owner's trackInfo fields from the
 * AudioItem and the TrackInfo, and opens dialog 2.
 */
final class Audioplayer_1607125103_88176138e1$17
  implements TrackInfoCallback
{
  final Audioplayer_1607125103_88176138e1 owner;
  
  final AudioItem val$item;
  
  Audioplayer_1607125103_88176138e1$17(Audioplayer_1607125103_88176138e1 paramAudioplayer_1607125103_88176138e1, AudioItem paramAudioItem)
  {
    owner = paramAudioplayer_1607125103_88176138e1;
    val$item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    owner.removeDialog(3);
    Audioplayer_1607125103_88176138e1.access$5300(owner);
    owner.trackInfoTitle = val$item.title;
    // With a null TrackInfo, the artist, album and year are blanked instead, so no values are left
    // over from an earlier item.
    if (paramTrackInfo != null)
    {
      owner.trackInfoArtist = paramTrackInfo.artist;
      owner.trackInfoAlbum = paramTrackInfo.album;
      owner.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
    }
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = val$item.description;
    Audioplayer_1607125103_88176138e1.access$5100(owner);
    // All fields and showingTrackInfo are set before showDialog(2) is called.
    owner.showingTrackInfo = true;
    Audioplayer_1607125103_88176138e1.access$5500(owner);
    owner.showDialog(2);
  }
}
