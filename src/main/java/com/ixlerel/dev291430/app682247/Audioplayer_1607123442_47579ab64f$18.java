/*
 * Shows dialog 2 for an item without track info. Title and location come from the item, and
 * artist, album, genre and comment are left empty.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123442_47579ab64f$18
  implements Runnable
{
  final Audioplayer_1607123442_47579ab64f player;
  final AudioItem item;

  Audioplayer_1607123442_47579ab64f$18(Audioplayer_1607123442_47579ab64f player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Audioplayer_1607123442_47579ab64f.resetTrackState(this.player);
    // prepareDialog runs here before the fields are filled and before dialogReady is set, unlike
    // the track-info callback.
    Audioplayer_1607123442_47579ab64f.prepareDialog(this.player);
    this.player.title = this.item.title;
    this.player.artist = "";
    this.player.album = "";
    this.player.genre = "";
    this.player.comment = "";
    this.player.location = this.item.location;
    Audioplayer_1607123442_47579ab64f.refreshTrackViews(this.player);
    this.player.dialogReady = true;
    this.player.showDialog(2);
  }
}
