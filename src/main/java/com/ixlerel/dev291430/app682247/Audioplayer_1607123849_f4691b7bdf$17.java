/*
 * Fills the outer Audioplayer_1607123849_f4691b7bdf's track-info fields when track details arrive
 * for one AudioItem, then shows dialog 2 after removing dialog 3. Title and description always
 * come from the item; artist, album and year come from trackInfo, or become empty strings when it
 * is null, and the shoutcast field is always emptied. The fields are set before refreshTrackInfo
 * and prepareTrackInfoDialog run, so both see the new values.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123849_f4691b7bdf$17
        implements TrackInfoCallback {

    final Audioplayer_1607123849_f4691b7bdf this$0;
    final AudioItem val$item;

    Audioplayer_1607123849_f4691b7bdf$17(Audioplayer_1607123849_f4691b7bdf outer, AudioItem item)
    {
        this.this$0 = outer;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.trackInfoTitle = this.val$item.title;
        if (trackInfo != null)
        {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else
        {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.refreshTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.prepareTrackInfoDialog();
        this.this$0.showDialog(2);
    }
}
