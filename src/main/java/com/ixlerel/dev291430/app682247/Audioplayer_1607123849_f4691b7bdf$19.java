/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * using the outer Audioplayer_1607123849_f4691b7bdf as the toast's context.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607123849_f4691b7bdf$19
        implements Runnable
{

    final Audioplayer_1607123849_f4691b7bdf this$0;

    Audioplayer_1607123849_f4691b7bdf$19(Audioplayer_1607123849_f4691b7bdf outer)
    {
        this.this$0 = outer;
    }

    @Override
    public final void run()
    {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
