/*
 * Receives the result of a remote metadata load for one item: loaded metadata goes with the item
 * to access$3300, and some error messages are recorded on the player.
 */
package com.ixlerel.dev291430.app682247;

final class Audioplayer_1607124104_d305ae54cf$16 implements RemoteMetadataTask.LoadCallback {
	final Audioplayer_1607124104_d305ae54cf outer;
	final AudioItem item;

	Audioplayer_1607124104_d305ae54cf$16(Audioplayer_1607124104_d305ae54cf outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onLoad(StreamMetadata metadata) {
		Audioplayer_1607124104_d305ae54cf.access$3300(outer, this.item, metadata);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 store the message in metadataError; any other code is ignored.
		if (code == -3 ||
					code == -1) {
			outer.metadataError = message;
		}
	}
}
