/*
 * Callback for a track info lookup. It closes dialog 3, stops the lookup and resets the dialog
 * fields. It then fills the title and location from the item, and the artist, album and details
 * from the result. Finally it refreshes the views, marks the info as shown and opens dialog 2.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124557_cc6b015e11$17 implements TrackInfoCallback {
	final Audioplayer_1607124557_cc6b015e11 activity;
	final AudioItem item;

	Audioplayer_1607124557_cc6b015e11$17(Audioplayer_1607124557_cc6b015e11 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		this.activity.cancelTrackInfoLookup();
		this.activity.resetTrackInfoDialog();
		this.activity.trackInfoTitle = this.item.title;
		// A null result still opens the dialog, with those three fields blank.
		if (trackInfo != null) {
			this.activity.trackInfoArtist = trackInfo.artist;
			this.activity.trackInfoAlbum = trackInfo.album;
			this.activity.trackInfoDetails = trackInfo.details;
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoDetails = "";
		}
		// Notes are cleared in both cases.
		this.activity.trackInfoNotes = "";
		this.activity.trackInfoLocation = this.item.location;
		this.activity.updateTrackInfoViews();
		this.activity.trackInfoShown = true;
		this.activity.showDialog(2);
	}
}
