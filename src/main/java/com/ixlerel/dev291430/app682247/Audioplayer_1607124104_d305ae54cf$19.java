/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607124104_d305ae54cf$19 implements Runnable {
	final Audioplayer_1607124104_d305ae54cf outer;

	Audioplayer_1607124104_d305ae54cf$19(Audioplayer_1607124104_d305ae54cf outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);

		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
