/*
 * Takes the TrackInfo lookup result for one AudioItem and shows it: removes dialog 3, resets the
 * info dialog, and fills name and description from the item and artist, title and album from the
 * TrackInfo. It then refreshes the text, marks the info changed and shows dialog 2.
 */
package com.ixlerel.dev291430.app682247;

final class TrackInfoListener
  implements TrackInfoCallback
{
  final Audioplayer_1607122744_aa993b2e8c audioPlayer;
  final AudioItem item;

  TrackInfoListener(Audioplayer_1607122744_aa993b2e8c player, AudioItem audioItem)
  {
    audioPlayer = player;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    audioPlayer.removeDialog(3);

    String str1 = "";
    String str2 = "";
    String str3 = "";

    audioPlayer.onTrackInfoFinished();
    audioPlayer.resetTrackInfoDialog();

    audioPlayer.infoName = item.name;
    // A null result gives blank artist, title and album, the same fields ShowTrackInfoRunnable
    // sets.
    if (trackInfo != null)
    {
      audioPlayer.infoArtist = trackInfo.artist;
      audioPlayer.infoTitle = trackInfo.title;
      audioPlayer.infoAlbum = trackInfo.album;
    }
    else
    {
      audioPlayer.infoArtist = str1;
      audioPlayer.infoTitle = str2;
      audioPlayer.infoAlbum = str3;
    }
    audioPlayer.infoComment = "";
    audioPlayer.infoDescription = item.description;
    audioPlayer.updateTrackInfoText();
    audioPlayer.infoChanged = true;

    audioPlayer.showDialog(2);
  }
}
