/*
 * Removes dialog 3 and shows a long toast telling the user that track info could not be fetched.
 */
package com.ixlerel.dev291430.app682247;

import android.widget.Toast;

final class Audioplayer_1607124704_deebf5f5d5$19 implements Runnable {
	final Audioplayer_1607124704_deebf5f5d5 player;

	Audioplayer_1607124704_deebf5f5d5$19(Audioplayer_1607124704_deebf5f5d5 audioplayer_1607124704_deebf5f5d) {
		player = audioplayer_1607124704_deebf5f5d;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
	}
}
