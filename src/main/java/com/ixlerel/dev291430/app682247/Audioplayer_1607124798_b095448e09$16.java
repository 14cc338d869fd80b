/*
 * Forwards a remote metadata lookup result for one AudioItem to the player: metadata goes to
 * showTrackInfo, and failure codes -3 and -1 keep the failure text in lastBadHtml.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124798_b095448e09$16 implements RemoteMetadataTask2.ResultCallback {
    final Audioplayer_1607124798_b095448e09 player;
    final AudioItem item;

    Audioplayer_1607124798_b095448e09$16(Audioplayer_1607124798_b095448e09 audioplayer, AudioItem audioitem) {
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata) {
        player.showTrackInfo(item, streammetadata);
    }

    @Override
    public final void onFailure(String s, int i) {
        if (i == -3 || i == -1) {
            player.lastBadHtml = s;
        }
    }
}
