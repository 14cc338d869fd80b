/*
 * A Runnable that removes the player's dialog 3 and shows the unable_to_get_track_info string as a
 * long toast.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607124798_b095448e09$19 implements Runnable {
    final Audioplayer_1607124798_b095448e09 player;

    Audioplayer_1607124798_b095448e09$19(Audioplayer_1607124798_b095448e09 audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
