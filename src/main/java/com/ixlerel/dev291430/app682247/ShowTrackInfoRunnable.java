/*
 * Fills the player's track info from the AudioItem alone, leaving artist, title, album and comment
 * blank, after removing dialog 3; it then refreshes the text, marks the info changed and shows
 * dialog 2, matching TrackInfoListener when no TrackInfo arrives.
 */
package com.ixlerel.dev291430.app682247;

final class ShowTrackInfoRunnable
  implements Runnable
{
  final Audioplayer_1607122744_aa993b2e8c audioPlayer;
  final AudioItem item;

  ShowTrackInfoRunnable(Audioplayer_1607122744_aa993b2e8c player, AudioItem audioItem)
  {
    audioPlayer = player;
    item = audioItem;
  }

  @Override
  public final void run()
  {
    audioPlayer.removeDialog(3);
    String str1 = "";
    String str2 = "";
    String str3 = "";
    audioPlayer.onTrackInfoFinished();
    // The dialog is reset here before the fields are set, as in TrackInfoListener.
    audioPlayer.resetTrackInfoDialog();
    audioPlayer.infoName = item.name;
    audioPlayer.infoArtist = str1;
    audioPlayer.infoTitle = str2;
    audioPlayer.infoAlbum = str3;
    audioPlayer.infoComment = "";
    audioPlayer.infoDescription = item.description;
    audioPlayer.updateTrackInfoText();
    audioPlayer.infoChanged = true;
    audioPlayer.showDialog(2);
  }
}
