/*
 * Closes dialog 3, fills the player's fave fields with the item's location and type and blank
 * text, then sets savingFave and shows dialog 2.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124104_d305ae54cf$18 implements Runnable {
	final Audioplayer_1607124104_d305ae54cf outer;
	final AudioItem item;

	Audioplayer_1607124104_d305ae54cf$18(Audioplayer_1607124104_d305ae54cf outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);

		Audioplayer_1607124104_d305ae54cf.access$5300(outer);
		// Unlike the track-info callback, access$5500 runs here before the fave fields are set.
		Audioplayer_1607124104_d305ae54cf.access$5500(outer);

		outer.faveLocation = item.location;
		outer.faveTitle = "";
		outer.faveArtist = "";
		outer.faveAlbum = "";
		outer.faveDescription = "";
		outer.faveType = item.type;

		Audioplayer_1607124104_d305ae54cf.access$5100(outer);

		outer.savingFave = true;

		outer.showDialog(2);

	}
}
