/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, using the outer
 * object as context.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607124303_008766b84b$19 implements Runnable {

	final Audioplayer_1607124303_008766b84b outer;

	Audioplayer_1607124303_008766b84b$19(Audioplayer_1607124303_008766b84b this_) {
		
		outer = this_;
		
	}

	@Override
	public final void run() {
		
		outer.removeDialog(3);
		
		Toast.makeText(
				outer,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
		
	}

}
