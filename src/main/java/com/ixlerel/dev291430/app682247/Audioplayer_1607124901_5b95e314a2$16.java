/*
 * Callback holding a player and an audio item. A successful metadata load shows that item's track
 * info together with the metadata. An error with response code -3 or -1 stores the returned HTML
 * on the player as lastBadHtml, and any other error code is ignored.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124901_5b95e314a2$16 implements RemoteMetadataTask.LoadCallback {

    final Audioplayer_1607124901_5b95e314a2 player;
    final AudioItem item;

    Audioplayer_1607124901_5b95e314a2$16(Audioplayer_1607124901_5b95e314a2 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onLoaded(StreamMetadata metadata) {
        player.showTrackInfo(item, metadata);
    }

    @Override
    public void onError(String html, int responseCode) {
        if ((responseCode == -3) || (responseCode == -1)) {
            player.lastBadHtml = html;
        }
    }
}
