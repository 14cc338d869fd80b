/*
 * Receives the result of a remote metadata load for one audio item on behalf of the player. Errors
 * with code -3 or -1 store their message in player.lastErrorMessage and other codes are dropped,
 * while loaded metadata is handed with the item to access$3300.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123519_73aeae97c3$16
   implements RemoteMetadataTask.LoadCallback
{
   final AudioItem item;
   final Audioplayer_1607123519_73aeae97c3 player;
   
   Audioplayer_1607123519_73aeae97c3$16(Audioplayer_1607123519_73aeae97c3 player, AudioItem item)
   {
      this.player = player;
      this.item = item;
   }
   
   @Override
   public final void onError(String message, int errorCode)
   {
      if( errorCode == -3 || errorCode == -1 )
      {
         player.lastErrorMessage = message;
      }
   }
   
   @Override
   public final void onLoaded(StreamMetadata md)
   {
      Audioplayer_1607123519_73aeae97c3.access$3300(player, item, md);
   }
}
