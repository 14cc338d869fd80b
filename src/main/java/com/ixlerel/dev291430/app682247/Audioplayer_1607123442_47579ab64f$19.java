/*
 * Drops dialog 3 and tells the user that track info could not be fetched.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607123442_47579ab64f$19
  implements Runnable
{
  final Audioplayer_1607123442_47579ab64f player;

  Audioplayer_1607123442_47579ab64f$19(Audioplayer_1607123442_47579ab64f player)
  {
    this.player = player;
  }

  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
  }
}
