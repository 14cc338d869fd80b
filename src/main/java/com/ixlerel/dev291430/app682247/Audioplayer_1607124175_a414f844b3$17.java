/*
 * Shows the track-info dialog once details for one item arrive: it removes dialog 3, resets the
 * activity's track fields, takes title and description from the item, and takes artist, album and
 * year from the result, or blanks them when the result is null. It then refreshes and prepares the
 * display and shows dialog 2.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124175_a414f844b3$17 implements TrackInfoCallback {

    final Audioplayer_1607124175_a414f844b3 activity;
    final AudioItem item;

    Audioplayer_1607124175_a414f844b3$17(Audioplayer_1607124175_a414f844b3 activity,
            AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audioplayer_1607124175_a414f844b3.resetTrackFields(activity);
        activity.infoTitle = item.title;
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoYear = trackInfo.year;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1607124175_a414f844b3.refreshDisplay(activity);
        // The flag is set before prepareDisplay runs; the fallback runnable instead prepares the
        // display right after the reset.
        activity.showingTrackInfo = true;
        Audioplayer_1607124175_a414f844b3.prepareDisplay(activity);
        activity.showDialog(2);
    }
}
