/*
 * Shows the track-info dialog for an item without tag data: it removes dialog 3, blanks artist,
 * album, year and comment, takes title and location from the item, then runs access$5100 and shows
 * dialog 2. Unlike the TrackInfoCallback in $17, this runs access$5500 before the fields are
 * filled.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123519_73aeae97c3$18
   implements Runnable
{
   final AudioItem item;
   final Audioplayer_1607123519_73aeae97c3 player;
   
   Audioplayer_1607123519_73aeae97c3$18(Audioplayer_1607123519_73aeae97c3 player, AudioItem item)
   {
      this.player = player;
      this.item = item;
   }
   
   @Override
   public final void run()
   {
      player.removeDialog(3);
      Audioplayer_1607123519_73aeae97c3.access$5300(player);
      Audioplayer_1607123519_73aeae97c3.access$5500(player);
      player.infoTitle = item.title;
      player.infoArtist = "";
      player.infoAlbum = "";
      player.infoYear = "";
      player.infoComment = "";
      player.infoLocation = item.location;
      Audioplayer_1607123519_73aeae97c3.access$5100(player);
      player.showingTrackInfo = true;
      player.showDialog(2);
   }
}
