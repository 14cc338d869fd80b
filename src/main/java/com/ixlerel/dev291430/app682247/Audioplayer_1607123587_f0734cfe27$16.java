/*
 * Metadata callback bound to one activity and audio item: a successful load shows that item's
 * track info with the metadata, while a failure with error type -3 or -1 stores the returned HTML
 * in the activity's lastBadHtml, and other error types are ignored.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607123587_f0734cfe27$16 implements RemoteMetadataTask.LoadCallback {
	final Audioplayer_1607123587_f0734cfe27 activity;
	final AudioItem item;

	Audioplayer_1607123587_f0734cfe27$16(final Audioplayer_1607123587_f0734cfe27 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
    public final void onMetadataLoaded(final StreamMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}

	@Override
    public final void onLoadFailed(final String html, final int errorType) {
		if ((errorType == -3) || (errorType == -1)) {
			activity.lastBadHtml = html;
		}
	}
}
