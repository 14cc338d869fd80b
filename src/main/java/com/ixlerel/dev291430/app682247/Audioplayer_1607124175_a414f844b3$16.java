/*
 * Receives the result of a remote metadata request for one audio item on behalf of the player
 * activity: metadata is passed to applyStreamMetadata, and an error only records its message on
 * the activity.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124175_a414f844b3$16 implements RemoteMetadataTask.LoadCallback {

    final Audioplayer_1607124175_a414f844b3 activity;
    final AudioItem item;

    Audioplayer_1607124175_a414f844b3$16(Audioplayer_1607124175_a414f844b3 activity,
            AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata streamMetadata) {
        Audioplayer_1607124175_a414f844b3.applyStreamMetadata(activity, item, streamMetadata);
    }

    @Override
    public final void onError(String errMsg, int err) {
        // Only error codes -3 and -1 keep their message
        if (err == -3 || err == -1) {
            // Other error codes leave any earlier message unchanged.
            activity.metadataErrorMessage = errMsg;
        }
    }
}
