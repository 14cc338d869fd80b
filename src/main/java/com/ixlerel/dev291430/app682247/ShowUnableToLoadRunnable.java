/*
 * Like ShowTrackInfoRunnable it first removes dialog 3, but then shows a long toast with the
 * unable_to_get_track_info string instead of filling the info fields.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class ShowUnableToLoadRunnable
  implements Runnable
{
  final Audioplayer_1607122744_aa993b2e8c audioPlayer;

  ShowUnableToLoadRunnable(Audioplayer_1607122744_aa993b2e8c player)
  {
    audioPlayer = player;
  }

  @Override
  public final void run()
  {
    audioPlayer.removeDialog(3);
    Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
