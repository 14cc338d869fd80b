/*
 * Callback that links a metadata load to one activity and item. On success it passes the metadata
 * to applyStreamMetadata for that item. An error stores its message in lastStreamError only for
 * codes -3 and -1, and other codes are ignored.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124557_cc6b015e11$16 implements MetadataLoader.LoadCallback {
	final Audioplayer_1607124557_cc6b015e11 activity;
	final AudioItem item;

	Audioplayer_1607124557_cc6b015e11$16(Audioplayer_1607124557_cc6b015e11 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata metadata) {
		this.activity.applyStreamMetadata(this.item, metadata);
	}

	@Override
	public final void onError(String message, int errorCode) {
		if ((errorCode == -3) || (errorCode == -1))
			this.activity.lastStreamError = message;
	}
}
