/*
 * Shows the track-info dialog for one item without any fetched details: the item's title and
 * description fill the activity's fields while artist, album, year and shoutcast are emptied.
 * Dialog 3 is removed and the progress handler paused first, and dialog 2 is shown last.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123587_f0734cfe27$18 implements Runnable {
	final Audioplayer_1607123587_f0734cfe27 activity;
	final AudioItem item;

	Audioplayer_1607123587_f0734cfe27$18(final Audioplayer_1607123587_f0734cfe27 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
    public final void run() {
		activity.removeDialog(3);
		activity.hideSystemUi();
		activity.pauseProgressHandler();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.showTrackInfoProgress();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
