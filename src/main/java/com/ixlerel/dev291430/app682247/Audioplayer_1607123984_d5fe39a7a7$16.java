/*
 * Receives the result of a metadata load for one AudioItem: on success, it passes the player, the
 * item and the StreamMetadata to access$3300.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123984_d5fe39a7a7$16 implements RemoteMetadataTask.LoadCallback {
    final /* synthetic */ Audioplayer_1607123984_d5fe39a7a7 player;
    final /* synthetic */ AudioItem item;

    Audioplayer_1607123984_d5fe39a7a7$16(Audioplayer_1607123984_d5fe39a7a7 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata streamMetadata) {
        Audioplayer_1607123984_d5fe39a7a7.access$3300(this.player, this.item, streamMetadata);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        // Only codes -3 and -1 store the message in metadataError; all other error codes are
        // ignored.
        if (errorCode == -3 ||
                errorCode == -1) {
            this.player.metadataError = errorMessage;
        }
    }
}
