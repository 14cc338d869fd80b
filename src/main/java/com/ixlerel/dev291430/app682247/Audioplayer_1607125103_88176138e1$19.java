package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast, duration 1.
 */
final class Audioplayer_1607125103_88176138e1$19
  implements Runnable
{
  final Audioplayer_1607125103_88176138e1 owner;
  
  Audioplayer_1607125103_88176138e1$19(Audioplayer_1607125103_88176138e1 paramAudioplayer_1607125103_88176138e1)
  {
    owner = paramAudioplayer_1607125103_88176138e1;
  }
  
  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
  }
}
