/*
 * Passes the results of a remote metadata load for one item to the activity. A successful load is
 * forwarded together with the item it belongs to.
 */
package com.ixlerel.dev291430.app682247;

final class TrackMetadataCallback implements RemoteMetadataTask.LoadCallback {
    final AudioItem item;
    final Audioplayer_1607123712_30460322bb activity;

    TrackMetadataCallback(Audioplayer_1607123712_30460322bb activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override // com.ixlerel.dev291430.app682247.RemoteMetadataTask.LoadCallback
    public final void onError(String error, int errorCode) {
        // Only error codes -3 and -1 are stored in metadataError. Any other code is ignored, and
        // no other activity state changes on error.
        if (errorCode == -3 || errorCode == -1) {
            this.activity.metadataError = error;
        }
    }

    @Override // com.ixlerel.dev291430.app682247.RemoteMetadataTask.LoadCallback
    public final void onMetadataLoaded(StreamMetadata metadata) {
        this.activity.onStreamMetadataLoaded(this.item, metadata);
    }
}
