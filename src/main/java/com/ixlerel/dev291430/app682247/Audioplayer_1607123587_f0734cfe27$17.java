/*
 * Fills the activity's track-info fields for one item once its track info arrives, then removes
 * dialog 3 and shows dialog 2 with the progress handler paused. Title and description always come
 * from the item; artist, album and year come from the TrackInfo, or become empty strings when it
 * is null, and the shoutcast field is always emptied.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123587_f0734cfe27$17 implements TrackInfoCallback {
	final Audioplayer_1607123587_f0734cfe27 activity;
	final AudioItem item;

	Audioplayer_1607123587_f0734cfe27$17(final Audioplayer_1607123587_f0734cfe27 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.hideSystemUi();
		activity.trackInfoTitle = item.title;
		if (null != trackInfo) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.showTrackInfoProgress();
		activity.showingTrackInfo = true;
		activity.pauseProgressHandler();
		activity.showDialog(2);
	}
}
