/*
 * Runs the same steps as the track info callback in $17 when no TrackInfo is available. Dialog 2
 * opens showing only the item's title and location, and the artist, album, details and notes are
 * blank.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124557_cc6b015e11$18 implements Runnable {
	final Audioplayer_1607124557_cc6b015e11 activity;
	final AudioItem item;

	Audioplayer_1607124557_cc6b015e11$18(Audioplayer_1607124557_cc6b015e11 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.cancelTrackInfoLookup();
		this.activity.resetTrackInfoDialog();
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoDetails = "";
		this.activity.trackInfoNotes = "";
		this.activity.trackInfoLocation = this.item.location;
		this.activity.updateTrackInfoViews();
		this.activity.trackInfoShown = true;
		this.activity.showDialog(2);
	}
}
