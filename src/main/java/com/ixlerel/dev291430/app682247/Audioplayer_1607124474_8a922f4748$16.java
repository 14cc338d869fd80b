/*
 * Passes the result of a stream-info lookup for one audio item back to the player that asked for
 * it.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124474_8a922f4748$16 implements StreamInfoTask.ResultCallback {
    final Audioplayer_1607124474_8a922f4748 player;
    final AudioItem item;

    Audioplayer_1607124474_8a922f4748$16(Audioplayer_1607124474_8a922f4748 activity, AudioItem audioItem) {
        player = activity;
        item = audioItem;
    }

    @Override
    public final void onResult(TrackInfo trackInfo) {
        Audioplayer_1607124474_8a922f4748.access$3300(player, item, trackInfo);
    }

    @Override
    public final void onError(String response, int errorCode) {
        // Only error codes -3 and -1 keep the response text in lastBadHtml; other codes are
        // ignored.
        if (errorCode == -3 || errorCode == -1) {
            player.lastBadHtml = response;
        }
    }
}
