/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast; it holds only
 * the activity, because no item is needed.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607124175_a414f844b3$19 implements Runnable {

    final Audioplayer_1607124175_a414f844b3 activity;

    Audioplayer_1607124175_a414f844b3$19(Audioplayer_1607124175_a414f844b3 audioplayer) {
        activity = audioplayer;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
