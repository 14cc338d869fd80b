/*
 * Removes dialog 3 from the activity and shows a long toast saying the track info could not be
 * fetched.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607123587_f0734cfe27$19 implements Runnable {
	final Audioplayer_1607123587_f0734cfe27 activity;

	Audioplayer_1607123587_f0734cfe27$19(final Audioplayer_1607123587_f0734cfe27 activity) {
		this.activity = activity;
	}

	@Override
    public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
