/*
 * Removes dialog 3 and shows a long toast, with the player as its context, saying the track info
 * could not be fetched.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607124474_8a922f4748$19 implements Runnable {
    final Audioplayer_1607124474_8a922f4748 player;

    Audioplayer_1607124474_8a922f4748$19(Audioplayer_1607124474_8a922f4748 activity) {
        player = activity;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
