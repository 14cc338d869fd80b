/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * player as the context.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607124901_5b95e314a2$19 implements Runnable {

    final Audioplayer_1607124901_5b95e314a2 player;

    Audioplayer_1607124901_5b95e314a2$19(Audioplayer_1607124901_5b95e314a2 player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
