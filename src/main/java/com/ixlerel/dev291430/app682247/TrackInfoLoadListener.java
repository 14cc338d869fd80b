/*
 * Routes the outcome of a remote metadata load back to the player: loaded metadata goes, together
 * with the item, to the player's access$3300 helper.
 */
package com.ixlerel.dev291430.app682247;

final class TrackInfoLoadListener implements RemoteMetadataTask.LoadCallback {

    final Audioplayer_1607125051_00c153aab7 player;
    final AudioItem item;

    TrackInfoLoadListener(Audioplayer_1607125051_00c153aab7 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata meta) {
        Audioplayer_1607125051_00c153aab7.access$3300(this.player, this.item, meta);
    }

    @Override
    public final void onLoadFailed(String html, int code) {
        // Only failure codes -3 and -1 keep the returned HTML in lastBadHtml; any other code
        // leaves the earlier value unchanged.
        if (code == -3 || code == -1) {
            this.player.lastBadHtml = html;
        }
    }
}
