/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched,
 * with the owner as the toast's context.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607124642_a6580685c7$19 implements Runnable {
    final Audioplayer_1607124642_a6580685c7 owner;
    
    Audioplayer_1607124642_a6580685c7$19(Audioplayer_1607124642_a6580685c7 owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
