/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * activity as the toast's context.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607124557_cc6b015e11$19 implements Runnable {
	final Audioplayer_1607124557_cc6b015e11 activity;

	Audioplayer_1607124557_cc6b015e11$19(Audioplayer_1607124557_cc6b015e11 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
