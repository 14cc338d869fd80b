/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string resource.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607124966_d62b4d1601$19 implements Runnable
{
    final Audioplayer_1607124966_d62b4d1601 owner;

    Audioplayer_1607124966_d62b4d1601$19(Audioplayer_1607124966_d62b4d1601 activity)
    {
        this.owner = activity;
    }

    @Override
    public final void run()
    {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
