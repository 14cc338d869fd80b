/*
 * Handles a failed track-info lookup by removing dialog 3 and showing a toast with the
 * unable_to_get_track_info message instead of the info dialog.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607123519_73aeae97c3$19
   implements Runnable
{
   final Audioplayer_1607123519_73aeae97c3 player;
   
   Audioplayer_1607123519_73aeae97c3$19(Audioplayer_1607123519_73aeae97c3 player)
   {
      this.player = player;
   }
   
   @Override
   public final void run()
   {
      player.removeDialog(3);
      Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
   }
}
