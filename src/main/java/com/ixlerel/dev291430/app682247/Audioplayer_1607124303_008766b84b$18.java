/*
 * Shows the info dialog with only the item's title and description, clearing artist, album, year
 * and comment; unlike the loaded-info callback, it calls access$5500 before filling the fields.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124303_008766b84b$18 implements Runnable {

	final Audioplayer_1607124303_008766b84b outer;
	final AudioItem item;

	Audioplayer_1607124303_008766b84b$18(Audioplayer_1607124303_008766b84b this_,
			AudioItem audioitem) {

		outer = this_;
		item = audioitem;

	}

	@Override
	public final void run() {

		outer.removeDialog(3);
		Audioplayer_1607124303_008766b84b.access$5300(outer);
		Audioplayer_1607124303_008766b84b.access$5500(outer);

		outer.infoTitle = item.title;
		outer.infoArtist = ("");
		outer.infoAlbum = ("");
		outer.infoYear = ("");
		outer.infoComment = ("");
		outer.infoDescription = item.description;
		Audioplayer_1607124303_008766b84b.access$5100(outer);

		outer.trackInfoShown = true;
		outer.showDialog(2);

	}

}
