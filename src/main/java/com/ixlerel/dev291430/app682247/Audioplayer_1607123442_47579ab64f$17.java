/*
 * Handles a track-info result for one item. It drops dialog 3, resets track state, fills the track
 * fields from the item and the result, refreshes the views and then shows dialog 2.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123442_47579ab64f$17
  implements TrackInfoCallback
{
  final Audioplayer_1607123442_47579ab64f player;
  final AudioItem item;

  Audioplayer_1607123442_47579ab64f$17(Audioplayer_1607123442_47579ab64f player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onResult(TrackInfo trackInfo)
  {
    this.player.removeDialog(3);
    Audioplayer_1607123442_47579ab64f.resetTrackState(this.player);
    this.player.title = this.item.title;
    // With no track info, artist, album and genre become empty strings, not null.
    if (trackInfo != null)
    {
      this.player.artist = trackInfo.artist;
      this.player.album = trackInfo.album;
      this.player.genre = trackInfo.genre;
    }
    else
    {
      this.player.artist = "";
      this.player.album = "";
      this.player.genre = "";
    }
    this.player.comment = "";
    this.player.location = this.item.location;
    Audioplayer_1607123442_47579ab64f.refreshTrackViews(this.player);
    // Here dialogReady is set and the fields are filled before prepareDialog runs.
    this.player.dialogReady = true;
    Audioplayer_1607123442_47579ab64f.prepareDialog(this.player);
    this.player.showDialog(2);
  }
}
