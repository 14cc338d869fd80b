/*
 * Fallback that shows the track-info dialog for one item without looked-up details: title and
 * description come from the item, and the other fields are blanked. prepareDisplay runs right
 * after the reset and before any field is filled, and showDialog(2) comes last.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124175_a414f844b3$18 implements Runnable {

    final Audioplayer_1607124175_a414f844b3 activity;
    final AudioItem item;

    Audioplayer_1607124175_a414f844b3$18(Audioplayer_1607124175_a414f844b3 activity,
            AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1607124175_a414f844b3.resetTrackFields(activity);
        Audioplayer_1607124175_a414f844b3.prepareDisplay(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1607124175_a414f844b3.refreshDisplay(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
