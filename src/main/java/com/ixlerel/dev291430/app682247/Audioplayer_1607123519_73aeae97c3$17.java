/*
 * Fills the player's track-info fields when a TrackInfo lookup returns, then removes dialog 3 and
 * shows dialog 2. Artist, album and year come from the tag, or are blank when the tag is null;
 * title and location always come from the item, and the comment is always cleared. access$5100
 * runs after the fields are set and before showingTrackInfo is raised.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123519_73aeae97c3$17
   implements TrackInfoCallback
{
   final AudioItem item;
   final Audioplayer_1607123519_73aeae97c3 player;
   
   Audioplayer_1607123519_73aeae97c3$17(Audioplayer_1607123519_73aeae97c3 player, AudioItem item)
   {
      this.player = player;
      this.item = item;
   }
   
   @Override
   public final void onResult(TrackInfo tag)
   {
      player.removeDialog(3);
      Audioplayer_1607123519_73aeae97c3.access$5300(player);
      player.infoTitle = item.title;
      if( tag != null )
      {
         player.infoArtist = tag.artist;
         player.infoAlbum = tag.album;
         player.infoYear = tag.year;
      }
      else
      {
         player.infoArtist = "";
         player.infoAlbum = "";
         player.infoYear = "";
      }
      player.infoComment = "";
      player.infoLocation = item.location;
      Audioplayer_1607123519_73aeae97c3.access$5100(player);
      player.showingTrackInfo = true;
      Audioplayer_1607123519_73aeae97c3.access$5500(player);
      player.showDialog(2);
   }
}
