/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info text when a track-info
 * lookup fails.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class TrackInfoFailureTask implements Runnable {

    final Audioplayer_1607125051_00c153aab7 player;

    TrackInfoFailureTask(Audioplayer_1607125051_00c153aab7 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
