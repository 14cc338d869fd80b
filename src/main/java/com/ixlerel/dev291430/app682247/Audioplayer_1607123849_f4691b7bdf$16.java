/*
 * Callback bound to one AudioItem for a RemoteMetadataTask load: a successful load passes the item
 * and its StreamMetadata to showTrackInfo on the outer Audioplayer_1607123849_f4691b7bdf, while an
 * error stores its string in lastBadHtml only for codes -3 and -1 and is otherwise ignored.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123849_f4691b7bdf$16
        implements RemoteMetadataTask.LoadCallback {

    final Audioplayer_1607123849_f4691b7bdf this$0;
    final AudioItem val$item;

    Audioplayer_1607123849_f4691b7bdf$16(Audioplayer_1607123849_f4691b7bdf outer, AudioItem item) {
        this.this$0 = outer;
        this.val$item = item;
    }

    @Override
    public final void onLoaded(StreamMetadata metadata) {
        this.this$0.showTrackInfo(this.val$item, metadata);
    }

    @Override
    public final void onError(String s, int code) {
        if (code == -3 || code == -1) {
            this.this$0.lastBadHtml = s;
            return;
        } else {
            return;
        }
    }
}
