/*
 * Runnable that shows the track-info dialog for one AudioItem with only its title and description,
 * leaving artist, album, year and shoutcast empty. Here prepareTrackInfoDialog runs before the
 * fields are set, while refreshTrackInfo runs after them; dialog 3 is removed first and dialog 2
 * is shown last.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123849_f4691b7bdf$18
        implements Runnable
{

    final Audioplayer_1607123849_f4691b7bdf this$0;
    final AudioItem val$item;

    Audioplayer_1607123849_f4691b7bdf$18(Audioplayer_1607123849_f4691b7bdf outer, AudioItem item)
    {
        this.this$0 = outer;
        this.val$item = item;
    }

    @Override
    public final void run()
    {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.prepareTrackInfoDialog();
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.refreshTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
