/*
 * Removes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) with the
 * unable_to_get_track_info message.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607123984_d5fe39a7a7$19 implements Runnable {
    final /* synthetic */ Audioplayer_1607123984_d5fe39a7a7 player;

    Audioplayer_1607123984_d5fe39a7a7$19(Audioplayer_1607123984_d5fe39a7a7 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
