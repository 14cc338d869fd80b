/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607123641_67d5a0d2c9$19 implements Runnable
{
    final Audioplayer_1607123641_67d5a0d2c9 outer;

    Audioplayer_1607123641_67d5a0d2c9$19 (Audioplayer_1607123641_67d5a0d2c9 paramAudioplayer_1607123641_67d5a0d2c9)
    {
	outer = paramAudioplayer_1607123641_67d5a0d2c9;
    }

    @Override
    public final void run ()
    {
	outer.removeDialog(3);
	// The literal 1 is Toast.LENGTH_LONG.
	Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
